/*
 * Key listener that sends the chat's text message when Enter is pressed.
 */
package com.zalnera.onetimer.activity;

import android.view.KeyEvent;
import android.view.View;

class PrivateChatKeyListener implements View.OnKeyListener {
    final PrivateChatActivity activity;

    PrivateChatKeyListener(PrivateChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Handling only ACTION_DOWN sends once per press; returning true consumes the key, while
        // other keys pass through.
        if(keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) { //捕获enter事件
            activity.sendTextMessage();
            return true;
        }
        return false;
    }
}
