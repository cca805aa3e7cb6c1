/*
 * Runnable that dismisses SharedItemNoteActivity's likePopup if it exists and is still showing.
 */
package com.zalnera.onetimer.activity;

class SharedItemDismissDialogTask implements Runnable {

    final SharedItemNoteActivity activity;

    SharedItemDismissDialogTask(SharedItemNoteActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (this.activity.likePopup != null && this.activity.likePopup.isShowing()) {
            this.activity.likePopup.dismiss();
        }
    }
}
