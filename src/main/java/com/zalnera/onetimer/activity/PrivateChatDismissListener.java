package com.zalnera.onetimer.activity;

import android.widget.PopupWindow;

class PrivateChatDismissListener implements PopupWindow.OnDismissListener {
    final PrivateChatActivity activity;

    PrivateChatDismissListener(PrivateChatActivity activity) {
        this.activity = activity;
    }

    /**
     * Clearing popupShowing before the refresh lets the chat list redraw rows in their state
     * without a popup.
     */
    public void onDismiss() {
        activity.popupShowing = false;
        if (activity.chatAdapter != null) {
            activity.chatAdapter.notifyDataSetChanged();
        }
    }
}
