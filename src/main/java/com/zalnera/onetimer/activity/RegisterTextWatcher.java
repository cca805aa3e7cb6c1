/*
 * After each edit of the watched field, this resets the activity's countdown unless the text
 * equals the stored hint. It then runs validateField(1, 2) in every case.
 */
package com.zalnera.onetimer.activity;

import android.text.Editable;
import android.text.TextWatcher;

class RegisterTextWatcher implements TextWatcher {
    final RegisterActivity activity;

    RegisterTextWatcher(RegisterActivity registerActivity) {
        activity = registerActivity;
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // An empty or null hint, or a null editable, always resets the countdown; only an exact
        // match with a non-empty hint skips it.
        if (com.heytap.mcssdk.f.c_2.isNullOrEmpty(activity.hint) || editable == null || !editable.toString().equals(activity.hint))
            activity.resetCountdown();
        activity.validateField(1, 2);
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int j, int k) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int j, int k) {
    }
}
