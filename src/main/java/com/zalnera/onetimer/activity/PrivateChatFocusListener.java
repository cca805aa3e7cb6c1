/*
 * When the chat input gains focus while the emoji panel is visible, calls toggleEmojiPanel; losing
 * focus, or gaining it with the panel hidden, does nothing.
 */
package com.zalnera.onetimer.activity;

import android.view.View;

class PrivateChatFocusListener implements View.OnFocusChangeListener {
    final PrivateChatActivity activity;

    PrivateChatFocusListener(PrivateChatActivity activity) {
        this.activity = activity;
    }

    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus && activity.emojiPanel.getVisibility() == View.VISIBLE) {
            activity.toggleEmojiPanel();
        }
    }

}
