/*
 * Handles taps on the account list. Only the row whose id is 0 reacts, opening the unregister
 * popup with its countdown over a dimmed window.
 */
package com.zalnera.onetimer.activity;

import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;

import com.zalnera.onetimer.common.ComMethod;

class AccountItemClickListener implements AdapterView.OnItemClickListener {

    final AccountActivity activity;

    AccountItemClickListener(AccountActivity act) {
        activity = act;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The id is narrowed to int before comparing; every other row is ignored.
        if ((int) id == 0) {
            // With no popup yet, showUnregisterPopup is called; otherwise startCountdown is called
            // on the existing one. The check below shows the popup only if it now exists and is
            // not already visible, dimming the window to 0.5 alpha, which AccountDismissListener
            // sets back to 1.
            if (activity.popupWindow == null)
                AccountActivity.showUnregisterPopup(activity);
            else
                activity.startCountdown();

            if (activity.popupWindow != null && !activity.popupWindow.isShowing()) {
                ComMethod.backgroundAlpha(0.5f, activity.getWindow());
                activity.popupWindow.showAtLocation(activity.backButton, Gravity.CENTER, 0, 0);
            }
        }
    }
}
