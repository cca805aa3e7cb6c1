package com.zalnera.onetimer.activity;

import android.view.KeyEvent;
import android.view.View;

/**
 * Pressing Enter submits the registration form.
 */
class RegisterKeyListener implements View.OnKeyListener {
    final RegisterActivity activity;

    RegisterKeyListener(RegisterActivity registerActivity) {
        activity = registerActivity;
    }

    @Override
    public boolean onKey(View view, int i, KeyEvent keyEvent) {
        // Only the key-down of Enter counts, so one press clicks only once; returning false leaves
        // the key unconsumed.
        if (i == KeyEvent.KEYCODE_ENTER && keyEvent.getAction() == KeyEvent.ACTION_DOWN)
            activity.registerButton.performClick();
        return false;
    }
}
