/*
 * When the first login field loses focus, calls LoginActivity.validateInput with arguments 1 and
 * 1; gaining focus does nothing.
 */
package com.zalnera.onetimer.activity;

import android.view.View;

class LoginFocusListener implements View.OnFocusChangeListener {
	private final LoginActivity activity;

	LoginFocusListener(LoginActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onFocusChange(View view, boolean b) {
		if (!b) {
			LoginActivity.validateInput(activity, 1, 1);
		}
	}
}
