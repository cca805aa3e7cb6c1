/*
 * When a popup of ItemNoteEditActivity is dismissed, this sets the activity window's background
 * alpha back to fully opaque, 1.0.
 */
package com.zalnera.onetimer.activity;

import android.widget.PopupWindow;

import com.zalnera.onetimer.common.ComMethod;

class ItemNoteEditDismissListener implements PopupWindow.OnDismissListener {
    final ItemNoteEditActivity activity;

    ItemNoteEditDismissListener(ItemNoteEditActivity itemNoteEditActivity) {
        activity = itemNoteEditActivity;
    }

    @Override
    public void onDismiss() {
        ComMethod.backgroundAlpha(1.0F, activity.getWindow());
    }
}
