/*
 * Timer task that moves the adapter's play position forward one second on each run and sends the
 * new value to the listener's progress handler.
 */
package com.zalnera.onetimer.adapter;

import android.os.Bundle;
import android.os.Message;

import java.util.TimerTask;

class ElapsedTimeTask extends TimerTask {
    final WorldNoteAdapter.NoteClickListener timer;

    ElapsedTimeTask(WorldNoteAdapter.NoteClickListener timer) {
        this.timer = timer;
    }

    @Override
    public void run() {
        //定时器
        timer.adapter.playPosition += 1000;

        // The new value travels as a what=1 message with the position under "time", so the handler
        // can update the display on its own thread.
        Message message = new Message();
        message.what = 1;
        Bundle bundle = new Bundle();
        bundle.putLong("time", timer.adapter.playPosition);
        message.setData(bundle);
        timer.progressHandler.sendMessage(message);
    }
}
