/*
 * Handles the swipe-menu delete on a reminder row. First, the matching calendar reminder is
 * removed using the item's name and the notification's identifier. Next, its database row is
 * deleted by rowid. Finally, the entry is removed from the in-memory list, the adapter is
 * refreshed and the open swipe menu closes.
 */
package com.zalnera.onetimer.activity;

import com.zalnera.onetimer.model.DBSqliteManager;
import com.zalnera.onetimer.model.ItemNotification;
import com.zalnera.onetimer.sqlite.SQLiteData;
import com.zalnera.onetimer.views.CalendarUtils;

import java.util.HashMap;

class ItemSettingSwipeListener implements com.yanzhenjie.recyclerview.OnItemMenuClickListener {
    final ItemSettingActivity activity;

    ItemSettingSwipeListener(ItemSettingActivity itemSettingActivity) {
        activity = itemSettingActivity;
    }

    @Override
    public void onItemClick(com.yanzhenjie.recyclerview.SwipeMenuBridge menuBridge, int i) {
        if (i > -1) {
            activity.currentNotification = (ItemNotification) activity.notifications.get(i);
            CalendarUtils.deleteCalendarEventRemind(activity, activity.item.name, activity.currentNotification.identifier, null);
            activity.paramMap = new HashMap<String, Object>();
            activity.paramMap.put("rowid", activity.currentNotification.rowid);
            DBSqliteManager.getCurrentSqlite(activity).Delete(activity.paramMap, SQLiteData.ItemNotificationData(), "rowid");
            // This removal comes after the calendar and database deletes, so index i points at the
            // same notification through every step.
            activity.notifications.remove(i);
            activity.notificationAdapter.notifyDataSetChanged();
            activity.recyclerView.smoothCloseMenu();
        }
    }
}
