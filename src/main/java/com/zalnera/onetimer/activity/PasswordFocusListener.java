/*
 * When the password field loses focus, calls LoginActivity.validateInput with arguments 2 and 1;
 * gaining focus does nothing.
 */
package com.zalnera.onetimer.activity;

import android.view.View;

class PasswordFocusListener implements View.OnFocusChangeListener {
	private final LoginActivity activity;

	PasswordFocusListener(LoginActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onFocusChange(View view, boolean b) {
		if (!b) {
			LoginActivity.validateInput(activity, 2, 1);
		}
	}
}
