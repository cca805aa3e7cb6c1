/*
 * Popup dismiss listener for ItemNoteActivity; dismissing the popup triggers no action here.
 */
package com.zalnera.onetimer.activity;

import android.widget.PopupWindow;

class ItemNoteDismissListener implements PopupWindow.OnDismissListener {
	ItemNoteDismissListener(ItemNoteActivity activity) {}

	@Override
	public void onDismiss() {
	}
}
