/*
 * Calls finish on CheckCodeActivity when run, closing it from whatever executes this task.
 */
package com.zalnera.onetimer.activity;

class CheckCodeFinishRunnable implements Runnable {
   final CheckCodeActivity activity;

   CheckCodeFinishRunnable(CheckCodeActivity activity) {
      this.activity = activity;
   }

   public void run() {
      this.activity.finish();
   }
}
