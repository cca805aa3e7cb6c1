/*
 * One timer tick: it shows and then advances savedRecordTime, and once the count reaches 119*60 =
 * 7140 it clicks the record button instead of counting further.
 */
package com.zalnera.onetimer.activity;

import com.heytap.mcssdk.f.c_2;

class TimingTickRunnable implements Runnable {
    TimingTickRunnable(TimingActivity activity) {
        this.activity = activity;
    }
    final TimingActivity activity;
    @Override
    public void run() {
        if(activity.savedRecordTime >= 119*60){
            activity.recordButton.performClick();
        }else{
            activity.timeView.setText(c_2.formatClock(activity.savedRecordTime));
            activity.savedRecordTime++;
        }
    }
}
