/*
 * Runnable that opens TimingActivity for the item selected in NowDoingActivity, passing the item
 * as "data" and the activity's startTime as "start_time".
 */
package com.zalnera.onetimer.activity;

import android.content.Intent;

import com.zalnera.onetimer.model.Item;

class NowDoingStartTimingTask implements Runnable {

    final NowDoingActivity activity;

    NowDoingStartTimingTask(NowDoingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Nothing happens when no item is timing or its rowid is negative.
        if(this.activity.timingItem == null || this.activity.timingItem.getRowid() <= -1) return;
        Item _item = this.activity.findSelectedItem();
        // findSelectedItem may yield null, and then no screen is opened.
        if(_item == null) return;
        //准备跳转
        this.activity.intent = new Intent(this.activity, TimingActivity.class);
        this.activity.intent.putExtra("data", _item);
        this.activity.intent.putExtra("start_time", this.activity.startTime);
        this.activity.startActivity(this.activity.intent);
    }
}
