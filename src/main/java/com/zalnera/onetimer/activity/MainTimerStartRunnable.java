/*
 * Starts MainActivity's frameAnimation when executed; that field must already be set.
 */
package com.zalnera.onetimer.activity;

class MainTimerStartRunnable implements Runnable {
   final MainActivity activity;

   MainTimerStartRunnable(MainActivity activity) {
      this.activity = activity;
   }

   public void run() {
      this.activity.frameAnimation.start();
   }
}
