/*
 * A timer-driven clock for NowDoingActivity. Each run hands its work to the UI thread, which
 * updates nowTime and elapsedTime from the start and end bounds. It raises one notification when
 * 30 units or less remain and resets the timer state once the end has passed. While elapsed time
 * is between 30 and 60, it also makes sure a note row with end_time 0 exists for the item, either
 * by reusing a row found in the database or by inserting a new one. That row's id is kept in
 * noteRowid.
 */
package com.zalnera.onetimer.activity;

import com.zalnera.onetimer.model.DBSqliteManager;
import com.zalnera.onetimer.model.Item;
import com.zalnera.onetimer.sqlite.SQLiteData;

import java.util.HashMap;
import java.util.Map;
import java.util.TimerTask;

class NowDoingTimerTask extends TimerTask {
    final NowDoingActivity owner;
    final Item item;

    NowDoingTimerTask(NowDoingActivity nowDoingActivity, Item currentItem) {
        owner = nowDoingActivity;
        item = currentItem;
    }

    @Override
    public void run() {
        // The timer thread touches no shared state itself; all work is posted as tick.
        owner.runOnUiThread(this::tick);
    }

    // Runs on the UI thread, like finishTiming; a tick queued before the task was cancelled does nothing.
    private void tick() {
        if (owner.timerTask != this) return;
        // The clock is rescaled by toUnixSeconds; the bounds of 30 and 60 below are in the same units as start
        // and end.
        owner.nowTime = com.heytap.mcssdk.f.c_2.toUnixSeconds(System.currentTimeMillis());
        if (owner.nowTime <= owner.endTime) {
            owner.elapsedTime = owner.nowTime - owner.startTime;
            // The reminded flag makes this fire once. For example, with endTime 100, the first
            // tick whose nowTime is from 70 to 100 notifies, and later ticks skip it.
            if (owner.endTime - owner.nowTime <= 30L && !owner.reminded) {
                OneTimerApplication.showNotification(owner);
                owner.reminded = true;
            }
        } else {
            // Past the end, elapsedTime is not updated here, so the window check below uses
            // whatever value resetTimerState leaves.
            NowDoingActivity.resetTimerState(owner);
        }
        if (owner.elapsedTime >= 30L && owner.elapsedTime <= 60L) {
            // This runs only while no note rowid is known. endRecorded is true only while this
            // block is executing.
            if (com.heytap.mcssdk.f.c_2.isNullOrEmpty(owner.noteRowid) && !owner.endRecorded) {
                owner.endRecorded = true;
                owner.dataMap = new HashMap<String, Object>();
                owner.dataMap.put("item_rowid", item.rowid);
                owner.dataMap.put("end_time", Integer.valueOf(0));
                owner.noteList = DBSqliteManager.getCurrentSqlite(owner).getData(owner.dataMap, SQLiteData.NoteData(), "item_rowid", "end_time", "");
                // The first matching row is reused; a null rowid is stored as the string 0.
                if (owner.noteList != null && owner.noteList.size() > 0)
                    owner.noteRowid = ((Map) owner.noteList.get(0)).get("rowid") == null ? "0" : ((Map) owner.noteList.get(0)).get("rowid").toString();
                else {
                    owner.dataMap = new HashMap<String, Object>();
                    if (!com.heytap.mcssdk.f.c_2.isNullOrEmpty(item.item_id))
                        owner.dataMap.put("item_id", item.item_id);
                    owner.dataMap.put("item_rowid", item.rowid);
                    owner.dataMap.put("start_time", owner.startTime);
                    owner.dataMap.put("end_time", Integer.valueOf(0));
                    DBSqliteManager.getCurrentSqlite(owner).insert(owner.dataMap, SQLiteData.NoteData());
                    // The new row's id is read with lastId right after the insert.
                    owner.noteRowid = DBSqliteManager.getCurrentSqlite(owner).lastId(SQLiteData.NoteData());
                }
                owner.endRecorded = false;
            }
        }
    }
}
