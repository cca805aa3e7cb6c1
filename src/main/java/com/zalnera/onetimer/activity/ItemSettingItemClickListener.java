/*
 * Tapping a reminder row records its index in editIndex and prepares the reminder popup for that
 * ItemNotification. If the popup exists and is not already open, it is shown at the bottom and the
 * window is dimmed to 0.2 alpha. Negative positions are ignored.
 */
package com.zalnera.onetimer.activity;

import android.view.View;

import com.zalnera.onetimer.common.ComMethod;
import com.zalnera.onetimer.model.ItemNotification;

class ItemSettingItemClickListener implements com.yanzhenjie.recyclerview.OnItemClickListener {
    final ItemSettingActivity activity;

    ItemSettingItemClickListener(ItemSettingActivity itemSettingActivity) {
        activity = itemSettingActivity;
    }

    @Override
    public void onItemClick(View view, int i) {
        if (i > -1) {
            activity.editIndex = i;
            ItemNotification itemNotification = (ItemNotification) activity.notifications.get(i);
            activity.showReminderPopup(itemNotification);
            if (activity.reminderPopup != null && !activity.reminderPopup.isShowing()) {
                // The value 80 is Gravity.BOTTOM.
                activity.reminderPopup.showAtLocation(view, 80, 0, 0);
                ComMethod.backgroundAlpha(0.2F, activity.getWindow());
            }
        }
    }
}
