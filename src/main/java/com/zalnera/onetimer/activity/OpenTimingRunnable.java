/*
 * A Runnable that opens TimingActivity for the ItemNoteActivity's current item, passing the item
 * as "data" and timingStartSeconds as "start_time".
 */
package com.zalnera.onetimer.activity;

import android.content.Intent;

class OpenTimingRunnable implements Runnable {

    final ItemNoteActivity activity;

    OpenTimingRunnable(ItemNoteActivity act) {
        activity = act;
    }

    @Override
    public void run() {
        // Does nothing when no item is loaded. The intent is stored in the activity's shared
        // intent field.
        if (activity.item != null) {
            activity.intent = new Intent(activity, TimingActivity.class);
            activity.intent.putExtra("data", activity.item);
            activity.intent.putExtra("start_time", activity.timingStartSeconds);
            activity.startActivity(activity.intent);
        }
    }
}
