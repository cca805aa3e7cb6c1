package com.zalnera.onetimer.activity;

import android.os.Bundle;
import android.os.Message;

import java.util.TimerTask;

/**
 * Timer tick that adds one second and posts the new time to the handler.
 */
class ItemNotePlayTimerTask extends TimerTask {

    final ItemNoteActivity.NoteListAdapter.NoteItemClickListener activity;

    ItemNotePlayTimerTask(ItemNoteActivity.NoteListAdapter.NoteItemClickListener activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Runs on the timer thread; the UI update happens in the handler as message what 1.
        this.activity.noteListAdapter.elapsedTime += 1000;
        Message msg = new Message();
        msg.what = 1;

        Bundle bundle = new Bundle();
        // Milliseconds: after three ticks from 0, "time" is 3000.
        bundle.putLong("time", this.activity.noteListAdapter.elapsedTime);
        msg.setData(bundle);

        this.activity.handler.sendMessage(msg);
    }
}
