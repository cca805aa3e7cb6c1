/*
 * When the popup closes, this clears emojiShown. If the grid adapter exists, it is then notified
 * so the grid redraws with the flag off.
 */
package com.zalnera.onetimer.activity;

import android.widget.PopupWindow;

class SharedItemNoteDismissListener implements PopupWindow.OnDismissListener {
    final SharedItemNoteActivity activity;

    SharedItemNoteDismissListener(SharedItemNoteActivity sharedItemNoteActivity) {
        activity = sharedItemNoteActivity;
    }

    @Override
    public void onDismiss() {
        activity.emojiShown = false;
        if (activity.emojiGridAdapter != null)
            activity.emojiGridAdapter.notifyDataSetChanged();
    }
}
