/*
 * Returns the note screen to its stopped state: hides the progress bar, shows the timer button,
 * stops the timing timers, sends action_stop_note_timing with the item's rowid through
 * LocalBroadcastManager, and switches backgrounds, status bar, text colors and icons to the idle
 * look. A short session also raises an alert.
 */
package com.zalnera.onetimer.activity;

import android.content.Intent;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.gyf.immersionbar.ImmersionBar;
import com.zalnera.onetimer.R;
import com.zalnera.onetimer.common.ComMethod;

class NoteStopRunnable implements Runnable {
   final ItemNoteActivity activity;

   NoteStopRunnable(ItemNoteActivity activity) {
      this.activity = activity;
   }

   public void run() {
      this.activity.progressTextBar.setVisibility(View.GONE);
      this.activity.timerButton.setVisibility(View.VISIBLE);
      this.activity.stopTimingTimers();
      // The intent is kept in the activity's shared intent field, replacing whatever it held.
      this.activity.intent = new Intent();
      this.activity.intent.setAction("action_stop_note_timing");
      this.activity.intent.putExtra("rowid", this.activity.item.rowid);
      // LocalBroadcastManager delivers only to receivers registered inside this app process.
      LocalBroadcastManager.getInstance(this.activity).sendBroadcast(this.activity.intent);
      this.activity.headerLayout.setBackgroundColor(ContextCompat.getColor(this.activity, R.color.timer_idle_bg));
      this.activity.rootLayout.setBackgroundColor(ContextCompat.getColor(this.activity, R.color.timer_idle_bg));
      ImmersionBar.with(this.activity).statusBarColor(R.color.timer_idle_bg).init();
      this.activity.itemTitleText.setTextColor(ContextCompat.getColor(this.activity, R.color.text_dark));
      this.activity.totalTimeText.setTextColor(ContextCompat.getColor(this.activity, R.color.text_dark));
      this.activity.bgImage.setImageResource(R.drawable.timer_stopped_bg);
      this.activity.tintedDrawable = this.activity.getResources().getDrawable(R.drawable.icon_timer_play);
      this.activity.playIcon.setImageDrawable(this.activity.tintedDrawable);
      // This runs after the reset, so elapsedSeconds holds the last value computed, such as by
      // ItemNoteTimerTask; 29 seconds shows the too-short alert, 30 or more shows nothing.
      if (this.activity.elapsedSeconds < 30L) {
         ComMethod.setAlert(this.activity, this.activity.getString(R.string.timer_too_short), R.color.alert_red);
      }

   }
}
