/*
 * Marks ItemSettingActivity dirty on each text change and then refreshes its save button.
 */
package com.zalnera.onetimer.activity;

import android.text.Editable;
import android.text.TextWatcher;

class ItemSettingTextWatcher implements TextWatcher {

    final ItemSettingActivity activity;

    ItemSettingTextWatcher(ItemSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        // dirty is set before updateSaveButton runs, and deletions count as changes too.
        this.activity.dirty = true;
        this.activity.updateSaveButton();
    }

    @Override
    public void afterTextChanged(Editable editable) {

    }
}
