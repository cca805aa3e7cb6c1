/*
 * Drives the running-note display: each timer fire moves to the UI thread, recomputes elapsed
 * seconds from timingStartSeconds, and either ends through resetAndReloadNotes once the target is
 * reached or updates the progress bar's label and progress. All state lives in ItemNoteActivity
 * fields.
 */
package com.zalnera.onetimer.activity;

import app.util.AppUtils2;

import com.heytap.mcssdk.f.c_2;

import java.math.BigDecimal;
import java.util.TimerTask;

class ItemNoteTimerTask extends TimerTask {
   final ItemNoteActivity activity;

   ItemNoteTimerTask(ItemNoteActivity activity) {
      this.activity = activity;
   }

   public void run() {
      this.activity.runOnUiThread(this::tick);
   }

   // Runs on the UI thread, which draws the progress bar; a tick queued after timing stopped does nothing.
   private void tick() {
      if (!this.activity.isDarkMode) return;
      this.activity.nowSeconds = c_2.toUnixSeconds(System.currentTimeMillis());
      this.activity.elapsedSeconds = this.activity.nowSeconds - this.activity.timingStartSeconds;
      // Reaching the target, for example 1800 of 1800 seconds, ends through resetAndReloadNotes
      // instead of drawing a full bar.
      if (this.activity.elapsedSeconds >= this.activity.targetDurationSeconds) {
         ItemNoteActivity.resetAndReloadNotes(this.activity);
      } else {
         this.activity.progressTextBar.setTextContent(AppUtils2.newBuilder("进行中 ").append(c_2.formatClock(this.activity.elapsedSeconds)).toString());
         // The ratio is rounded half-up to three decimals, then scaled by 1000: 450 of 1800
         // seconds gives 0.250 and progress 250, and 1 of 3 gives 0.333 and 333.
         BigDecimal progress = (new BigDecimal((double)this.activity.elapsedSeconds / (double)this.activity.targetDurationSeconds)).setScale(3, BigDecimal.ROUND_HALF_UP);
         this.activity.progressTextBar.setTextProgress((int)(progress.doubleValue() * 1000.0D));
      }

   }
}
