/*
 * Pressing Enter triggers the login button's click on key-down only, not again on key-up;
 * returning false lets the key event continue to other handlers.
 */
package com.zalnera.onetimer.activity;

import android.view.KeyEvent;
import android.view.View;

class LoginEnterKeyListener implements View.OnKeyListener {
    final LoginActivity activity;

    LoginEnterKeyListener(LoginActivity activity) {
        this.activity = activity;
    }

    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
            activity.loginButton.performClick();
        }
        return false;
    }
}
