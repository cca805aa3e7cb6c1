/*
 * Shows MainActivity's emptyHint view when run; nothing in this task hides it again.
 */
package com.zalnera.onetimer.activity;

import android.view.View;

class MainShowRunnable implements Runnable {
   final MainActivity activity;

   MainShowRunnable(MainActivity activity) {
      this.activity = activity;
   }

   public void run() {
      this.activity.emptyHint.setVisibility(View.VISIBLE);
   }
}
