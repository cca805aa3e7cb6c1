/*
 * Sets the window background alpha back to fully opaque when a popup closes; the adapter's context
 * must be an Activity or the cast fails.
 */
package com.zalnera.onetimer.adapter;

import android.app.Activity;
import android.widget.PopupWindow;

import com.zalnera.onetimer.common.ComMethod;

class PopupDismissListener implements PopupWindow.OnDismissListener {
    final WorldNoteAdapter adapter;

    PopupDismissListener(WorldNoteAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onDismiss() {
        //改变窗口透明度
        ComMethod.backgroundAlpha(1f, ((Activity) adapter.context).getWindow());
    }
}
