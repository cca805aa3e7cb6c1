/*
 * When the color popup closes, this restores full window opacity and resets selectedColor to
 * item.bgcolor. A color picked but not copied into the item is therefore dropped.
 */
package com.zalnera.onetimer.activity;

import android.widget.PopupWindow;

import com.zalnera.onetimer.common.ComMethod;

class ItemSettingColorDismissListener implements PopupWindow.OnDismissListener {
    final ItemSettingActivity activity;

    ItemSettingColorDismissListener(ItemSettingActivity itemSettingActivity) {
        activity = itemSettingActivity;
    }

    @Override
    public void onDismiss() {
        ComMethod.backgroundAlpha(1.0F, activity.getWindow());
        activity.selectedColor = activity.item.bgcolor;
    }
}
