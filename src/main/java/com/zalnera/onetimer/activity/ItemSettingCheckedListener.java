/*
 * Toggling the switch marks the item settings dirty and refreshes the save button. It then stores
 * the new state in item.pt_on, as 1 for on and 0 for off, after the button update has run.
 */
package com.zalnera.onetimer.activity;

import android.widget.CompoundButton;

class ItemSettingCheckedListener implements CompoundButton.OnCheckedChangeListener {
    final ItemSettingActivity activity;

    ItemSettingCheckedListener(ItemSettingActivity itemSettingActivity) {
        activity = itemSettingActivity;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean flag) {
        activity.dirty = true;
        activity.updateSaveButton();
        activity.item.pt_on = ((flag) ? 1 : 0);
    }
}
