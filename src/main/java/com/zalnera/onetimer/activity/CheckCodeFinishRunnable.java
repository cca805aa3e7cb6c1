package com.zalnera.onetimer.activity;

/**
 * Closes the check code screen, posted from its callback.
 */
class CheckCodeFinishRunnable implements Runnable {
   final CheckCodeActivity.CheckCodeCallback callback;

   CheckCodeFinishRunnable(CheckCodeActivity.CheckCodeCallback callback) {
      this.callback = callback;
   }

   public void run() {
      this.callback.activity.finish();
   }
}
