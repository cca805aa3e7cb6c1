/*
 * Enables CipherActivity's confirm layout only while the input holds text: full opacity with the
 * activity as its click listener, otherwise dimmed to 0.6 alpha with no listener. Only
 * afterTextChanged does work; the other two callbacks are empty.
 */
package com.zalnera.onetimer.activity;

import android.text.Editable;
import android.text.TextWatcher;

import com.heytap.mcssdk.f.c_2;

class CipherTextWatcher implements TextWatcher {

    final CipherActivity activity;

    CipherTextWatcher(CipherActivity activity) {
        this.activity = activity;
    }

    @Override
    public
    void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public
    void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public
    void afterTextChanged(Editable editable) {
        if (editable != null && !c_2.isNullOrEmpty(editable.toString())) {
            this.activity.confirmLayout.setAlpha(1f);
            this.activity.confirmLayout.setOnClickListener(this.activity);
        } else {
            this.activity.confirmLayout.setAlpha(0.6f);
            // With the listener cleared, a tap on the dimmed layout does nothing, so the
            // activity's click handling is not reached with empty input.
            this.activity.confirmLayout.setOnClickListener(null);
        }
    }
}
