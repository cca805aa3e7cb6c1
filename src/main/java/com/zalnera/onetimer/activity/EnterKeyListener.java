/*
 * Posts a comment when Enter is pressed in the shared note screen; acting only on ACTION_DOWN
 * keeps one press from posting twice.
 */
package com.zalnera.onetimer.activity;

import android.view.KeyEvent;
import android.view.View;

class EnterKeyListener implements View.OnKeyListener {
	private final SharedItemNoteActivity activity;

	EnterKeyListener(SharedItemNoteActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onKey(View view, int i, KeyEvent keyEvent) {
		if (i == KeyEvent.KEYCODE_ENTER && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
			activity.postComment();
		}
		// Returning false leaves the event unconsumed, so the view still handles the key itself.
		return false;
	}
}
