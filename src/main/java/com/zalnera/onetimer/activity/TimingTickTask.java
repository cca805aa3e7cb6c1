/*
 * TimerTask that calls TimingActivity.updateElapsed on the timer's thread at each scheduled run.
 */
package com.zalnera.onetimer.activity;

import java.util.TimerTask;

class TimingTickTask extends TimerTask {
    TimingTickTask(TimingActivity activity) {
        this.activity = activity;
    }
    final TimingActivity activity;
    @Override
    public void run() {
        TimingActivity.updateElapsed(activity);
    }
}
