/*
 * Runnable that shows the formatted elapsed time while the timer is running, and stops the timer
 * and finishes TimingActivity once nowTime passes endTime.
 */
package com.zalnera.onetimer.activity;

import com.heytap.mcssdk.f.c_2;

class TimingElapsedRunnable implements Runnable {

    final TimingActivity activity;

    TimingElapsedRunnable(TimingActivity activity) {
        this.activity = activity;
    }

    @Override
    public
    void run() {
        // Equal times still show; only nowTime > endTime stops and closes the screen.
        if (this.activity.nowTime <= this.activity.endTime) {
            this.activity.hintView.setText(c_2.formatClock(Long.valueOf(this.activity.elapsed)));
        } else {
            TimingActivity.stopTimer(this.activity);
            this.activity.finish();
        }
    }
}
