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
        // Key code 66 is Enter and action 0 is key down, so one press clicks only once; returning
        // false leaves the key unconsumed.
        if (i == 66 && keyEvent.getAction() == 0)
            activity.registerButton.performClick();
        return false;
    }
}
