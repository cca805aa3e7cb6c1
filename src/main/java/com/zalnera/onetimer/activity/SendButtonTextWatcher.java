/*
 * Keeps the send and delete buttons of SharedItemNoteActivity in step with the comment text. After
 * each edit they are either dimmed to half alpha with no click listener, or made fully opaque with
 * the activity as their listener.
 */
package com.zalnera.onetimer.activity;

import android.text.Editable;
import android.text.TextWatcher;

import com.heytap.mcssdk.f.c_2;

class SendButtonTextWatcher implements TextWatcher {
	private final SharedItemNoteActivity activity;

	SendButtonTextWatcher(SharedItemNoteActivity activity) {
		this.activity = activity;
	}

	/**
	 * Only the finished text matters, so the before and during callbacks stay empty.
	 */
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void afterTextChanged(Editable editable) {
		// c_2.isNullOrEmpty is treated as an empty check here. The buttons are dimmed and their listeners
		// removed, so taps do nothing.
		if (editable == null || c_2.isNullOrEmpty(editable.toString())) {
			activity.deleteButton.setAlpha(0.5f);
			activity.sendButton.setAlpha(0.5f);
			activity.sendButton.setOnClickListener(null);
			activity.deleteButton.setOnClickListener(null);
		} else {
			activity.deleteButton.setAlpha(1f);
			activity.sendButton.setAlpha(1f);
			// Both buttons share the activity as their click listener, so the activity must
			// implement View.OnClickListener.
			activity.sendButton.setOnClickListener(activity);
			activity.deleteButton.setOnClickListener(activity);
		}
	}
}
