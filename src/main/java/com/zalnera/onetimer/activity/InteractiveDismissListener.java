/*
 * When the popup is dismissed, stops the activity's animation if one exists, then passes 1.0f to
 * ComMethod.backgroundAlpha for the activity's window.
 */
package com.zalnera.onetimer.activity;

import android.widget.PopupWindow;

import com.zalnera.onetimer.common.ComMethod;

class InteractiveDismissListener implements PopupWindow.OnDismissListener {
    final InteractiveActivity activity;

    InteractiveDismissListener(InteractiveActivity activity) {
        this.activity = activity;
    }

    public void onDismiss() {
        if (activity.animation != null) {
            activity.animation.stop();
        }
        ComMethod.backgroundAlpha(1.0f, activity.getWindow());
    }
}
