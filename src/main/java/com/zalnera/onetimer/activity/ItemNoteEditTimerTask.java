/*
 * Each run adds 1000 to the activity's playPosition. It then sends message 1 to timeHandler, with
 * the new value in a Bundle under the key time. The increment happens on the timer's thread, while
 * the handler receives a copy of the value.
 */
package com.zalnera.onetimer.activity;

import android.os.Bundle;
import android.os.Message;

import java.util.TimerTask;

class ItemNoteEditTimerTask extends TimerTask {
    final ItemNoteEditActivity activity;

    ItemNoteEditTimerTask(ItemNoteEditActivity itemNoteEditActivity) {
        activity = itemNoteEditActivity;
    }

    @Override
    public void run() {
        activity.playPosition = activity.playPosition + 1000L;
        Message message = new Message();
        message.what = 1;
        Bundle bundle = new Bundle();
        bundle.putLong("time", activity.playPosition);
        message.setData(bundle);
        activity.timeHandler.sendMessage(message);
    }
}
