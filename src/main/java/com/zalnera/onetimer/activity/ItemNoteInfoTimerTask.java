/*
 * Timer tick that adds 1000 to the activity's play position and posts the new value to the
 * activity's message handler.
 */
package com.zalnera.onetimer.activity;

import android.os.Bundle;
import android.os.Message;

import java.util.TimerTask;

class ItemNoteInfoTimerTask extends TimerTask {
    final ItemNoteInfoActivity activity;

    ItemNoteInfoTimerTask(ItemNoteInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.playPosition += 1000;
        Message message = new Message();
        message.what = 1;
        Bundle bundle = new Bundle();
        bundle.putLong("time", activity.playPosition);
        message.setData(bundle);
        // The message carries what 1 and the updated position in its bundle under "time".
        activity.messageHandler.sendMessage(message);
    }
}
