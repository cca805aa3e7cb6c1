package com.zalnera.onetimer.activity;

import android.widget.PopupWindow;

class PrivateChatDismissListener implements PopupWindow.OnDismissListener {
    final PrivateChatActivity activity;

    PrivateChatDismissListener(PrivateChatActivity activity) {
        this.activity = activity;
    }

    /**
     * Once the emoji label popup is gone, the chat list redraws its rows.
     */
    public void onDismiss() {
        if (activity.messageAdapter != null) {
            activity.messageAdapter.notifyDataSetChanged();
        }
    }
}
