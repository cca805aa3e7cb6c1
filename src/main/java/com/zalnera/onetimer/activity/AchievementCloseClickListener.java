/*
 * Closes AchievementActivity by calling finish on it whenever the view this listener is attached
 * to is clicked.
 */
package com.zalnera.onetimer.activity;

import android.view.View;

class AchievementCloseClickListener implements View.OnClickListener {
   final AchievementActivity activity;

   AchievementCloseClickListener(AchievementActivity activity) {
      this.activity = activity;
   }

   public void onClick(View view) {
      this.activity.finish();
   }
}
