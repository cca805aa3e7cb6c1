/*
 * Timer tick that adds 1000 ms to the activity's playPosition and posts the total as a what=1
 * message with a "time" extra to timeHandler.
 */
package com.zalnera.onetimer.activity;

import android.os.Bundle;
import android.os.Message;

import java.util.TimerTask;

class SharedItemTimerTask extends TimerTask {

    final SharedItemNoteActivity activity;

    SharedItemTimerTask(SharedItemNoteActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.playPosition += 1000;
        Message msg = new Message();
        msg.what = 1;

        Bundle bundle = new Bundle();
        bundle.putLong("time", activity.playPosition);
        msg.setData(bundle);

        // The message moves the value off the Timer thread to timeHandler's thread.
        activity.timeHandler.sendMessage(msg);
    }
}
