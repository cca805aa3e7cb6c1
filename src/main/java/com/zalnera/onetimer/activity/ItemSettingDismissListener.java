/*
 * Popup dismiss listener that sets the activity window's background alpha back to fully opaque
 * through ComMethod.backgroundAlpha.
 */
package com.zalnera.onetimer.activity;

import android.widget.PopupWindow;

import com.zalnera.onetimer.common.ComMethod;

class ItemSettingDismissListener implements PopupWindow.OnDismissListener {

    final ItemSettingActivity activity;

    ItemSettingDismissListener(ItemSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public
    void onDismiss() {
        ComMethod.backgroundAlpha(1.0f, this.activity.getWindow());
    }
}
