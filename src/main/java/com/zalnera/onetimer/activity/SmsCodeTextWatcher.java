/*
 * Forwards each finished edit of the field to RegisterActivity's validateField; the other two
 * TextWatcher callbacks are left empty.
 */
package com.zalnera.onetimer.activity;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Re-checks RegisterActivity's SMS code field on every edit, without showing its error.
 */
class SmsCodeTextWatcher implements TextWatcher {
    final RegisterActivity activity;

    SmsCodeTextWatcher(RegisterActivity registerActivity) {
        activity = registerActivity;
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // afterTextChanged runs once per edit, after the Editable already holds the new text, so
        // the check sees the current value.
        activity.validateField(4, 2);
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int j, int k) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int j, int k) {
    }
}
