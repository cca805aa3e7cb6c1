/*
 * Click listener that closes FullPhotoActivity by calling finish() on it.
 */
package com.zalnera.onetimer.activity;

import android.view.View;

class FinishClickListener implements View.OnClickListener {
	private final FullPhotoActivity activity;

	FinishClickListener(FullPhotoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		activity.finish();
	}
}
