/*
 * Enables the send and delete buttons only while the chat input holds text: null or empty text
 * dims both to half alpha and removes their click listeners, and any text restores full alpha.
 */
package com.zalnera.onetimer.activity;

import android.text.Editable;
import android.text.TextWatcher;

import com.heytap.mcssdk.f.c_2;

class PrivateChatTextWatcher implements TextWatcher {
    final PrivateChatActivity activity;

    PrivateChatTextWatcher(PrivateChatActivity activity) {
        this.activity = activity;
    }

    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    public void afterTextChanged(Editable s) {
        if (s == null || c_2.isNullOrEmpty(s.toString())) {
            activity.deleteButton.setAlpha(0.5f);
            activity.sendButton.setAlpha(0.5f);
            activity.sendButton.setOnClickListener(null);
            activity.deleteButton.setOnClickListener(null);
            return;
        }
        activity.deleteButton.setAlpha(1.0f);
        activity.sendButton.setAlpha(1.0f);
        // The activity itself becomes the click handler of both buttons.
        activity.sendButton.setOnClickListener(activity);
        activity.deleteButton.setOnClickListener(activity);
    }
}
