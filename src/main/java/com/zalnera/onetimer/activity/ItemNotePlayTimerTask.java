/*
 * Timer tick that adds 1000 ms to the adapter's elapsedTime and posts the new total as a what=1
 * message with a "time" extra to the listener's handler.
 */
package com.zalnera.onetimer.activity;

import android.os.Bundle;
import android.os.Message;

import java.util.TimerTask;

class ItemNotePlayTimerTask extends TimerTask {

    final ItemNoteActivity.NoteListAdapter.NoteItemClickListener listener;

    ItemNotePlayTimerTask(ItemNoteActivity.NoteListAdapter.NoteItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        this.listener.noteListAdapter.elapsedTime += 1000;
        Message msg = new Message();
        msg.what = 1;

        Bundle bundle = new Bundle();
        bundle.putLong("time", this.listener.noteListAdapter.elapsedTime);
        msg.setData(bundle);

        // run executes on the Timer's thread, and sendMessage moves the value to the handler's
        // thread, where views may be touched.
        this.listener.handler.sendMessage(msg);
    }
}
