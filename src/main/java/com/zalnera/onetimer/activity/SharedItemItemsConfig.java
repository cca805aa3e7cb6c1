package com.zalnera.onetimer.activity;

import com.heytap.mcssdk.f.c_2;
import com.mylhyl.circledialog.callback.ConfigItems;
import com.mylhyl.circledialog.params.ItemsParams;

/**
 * Applies an 18-unit text size, converted through c_2.spToPx, to the dialog items.
 */
class SharedItemItemsConfig implements ConfigItems {
    final SharedItemNoteActivity activity;

    SharedItemItemsConfig(SharedItemNoteActivity activity) {
        this.activity = activity;
    }

    public void onConfig(ItemsParams params) {
        params.textSize = c_2.spToPx(activity, 18.0f);
    }
}
