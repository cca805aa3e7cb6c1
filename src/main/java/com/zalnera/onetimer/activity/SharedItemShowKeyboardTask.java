/*
 * Runnable that makes the comment input focusable, focuses it and then shows the soft keyboard for
 * it.
 */
package com.zalnera.onetimer.activity;

import com.zalnera.onetimer.common.ComMethod;

class SharedItemShowKeyboardTask implements Runnable {

    final SharedItemNoteActivity activity;

    SharedItemShowKeyboardTask(SharedItemNoteActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        this.activity.commentInput.setFocusable(true);
        this.activity.commentInput.setFocusableInTouchMode(true);
        // Focus is taken first because the keyboard attaches to the focused view.
        this.activity.commentInput.requestFocus();
        ComMethod.showSoftKeyBord(this.activity, this.activity.commentInput);
    }
}
