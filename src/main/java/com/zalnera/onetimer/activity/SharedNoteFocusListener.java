/*
 * When the comment field gains focus while the emoji panel is visible, calls toggleEmojiPanel;
 * with the panel hidden, or on focus loss, nothing happens.
 */
package com.zalnera.onetimer.activity;

import android.view.View;

class SharedNoteFocusListener implements View.OnFocusChangeListener {
	private final SharedItemNoteActivity activity;

	SharedNoteFocusListener(SharedItemNoteActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onFocusChange(View view, boolean b) {
		if (b) {
			if (activity.emojiPanel.getVisibility() == View.VISIBLE) {
				activity.toggleEmojiPanel();
			}
		}
	}
}
