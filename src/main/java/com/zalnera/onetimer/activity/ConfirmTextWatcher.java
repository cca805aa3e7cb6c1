/*
 * Hooks RegisterActivity's validation into text edits. Only afterTextChanged acts, so the check
 * runs once per change, on the final text.
 */
package com.zalnera.onetimer.activity;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Re-checks RegisterActivity's confirm-password field on every edit, without showing its error.
 */
class ConfirmTextWatcher implements TextWatcher {
    final RegisterActivity activity;

    ConfirmTextWatcher(RegisterActivity registerActivity) {
        activity = registerActivity;
    }

    @Override
    public void afterTextChanged(Editable editable) {
        activity.validateField(3, 2);
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int j, int k) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int j, int k) {
    }
}
