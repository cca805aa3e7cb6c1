/*
 * Undoes what AccountItemClickListener sets up when the unregister popup closes. The window alpha
 * goes back to 1, secondsLeft resets to 5 and the countdown is cancelled, so the next opening
 * starts again from 5.
 */
package com.zalnera.onetimer.activity;

import android.widget.PopupWindow;

import com.zalnera.onetimer.common.ComMethod;

class AccountDismissListener implements PopupWindow.OnDismissListener {

    final AccountActivity activity;

    AccountDismissListener(AccountActivity act) {
        activity = act;
    }

    @Override
    public void onDismiss() {
        ComMethod.backgroundAlpha(1f, activity.getWindow());
        activity.secondsLeft = 5;
        AccountActivity.cancelCountdown(activity);
    }
}
