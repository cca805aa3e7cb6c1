/*
 * Only afterTextChanged does work, and it runs once the editable holds its final text, so the
 * check sees every typed, deleted or pasted change. beforeTextChanged and onTextChanged stay empty
 * because nothing is needed before or during an edit.
 */
package com.zalnera.onetimer.activity;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Re-checks RegisterActivity's password field on every edit, without showing its error.
 */
class PasswordTextWatcher implements TextWatcher {
    final RegisterActivity activity;

    PasswordTextWatcher(RegisterActivity registerActivity) {
        activity = registerActivity;
    }

    @Override
    public void afterTextChanged(Editable editable) {
        activity.validateField(2, 2);
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int j, int k) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int j, int k) {
    }
}
