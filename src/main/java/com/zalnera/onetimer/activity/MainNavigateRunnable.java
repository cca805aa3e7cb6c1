/*
 * In guide mode, opens NowDoingActivity and finishes MainActivity so it leaves the back stack;
 * otherwise it only reveals the start button.
 */
package com.zalnera.onetimer.activity;

import android.content.Intent;
import android.view.View;

class MainNavigateRunnable implements Runnable {
   final MainActivity activity;

   MainNavigateRunnable(MainActivity activity) {
      this.activity = activity;
   }

   public void run() {
      if (this.activity.isGuide) {
         Intent intent = new Intent(this.activity, NowDoingActivity.class);
         this.activity.startActivity(intent);
         this.activity.finish();
      } else {
         this.activity.startButton.setVisibility(View.VISIBLE);
      }

   }
}
