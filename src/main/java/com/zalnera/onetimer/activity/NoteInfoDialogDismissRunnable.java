/*
 * Dismisses ItemNoteInfoActivity's likePopup when run, only if it exists and is showing, so
 * repeated runs do nothing extra.
 */
package com.zalnera.onetimer.activity;

class NoteInfoDialogDismissRunnable implements Runnable {
   final ItemNoteInfoActivity activity;

   NoteInfoDialogDismissRunnable(ItemNoteInfoActivity activity) {
      this.activity = activity;
   }

   public void run() {
      if (this.activity.likePopup != null && this.activity.likePopup.isShowing()) {
         this.activity.likePopup.dismiss();
      }

   }
}
