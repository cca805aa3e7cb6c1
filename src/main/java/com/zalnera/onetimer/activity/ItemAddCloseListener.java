/*
 * Click listener that closes ItemAddActivity by finishing it, returning to the screen below it.
 */
package com.zalnera.onetimer.activity;

import android.view.View;

class ItemAddCloseListener implements View.OnClickListener {

    final ItemAddActivity activity;

    ItemAddCloseListener(ItemAddActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        this.activity.finish();
    }
}
