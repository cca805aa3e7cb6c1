/*
 * Turns Enter in the note info screen's search box into a search: on key-down it hides the soft
 * keyboard and runs loadPoiSearch.
 */
package com.zalnera.onetimer.activity;

import android.view.KeyEvent;
import android.view.View;

import com.zalnera.onetimer.common.ComMethod;

class ItemNoteInfoKeyListener implements View.OnKeyListener {
    final ItemNoteInfoActivity activity;
    ItemNoteInfoKeyListener(ItemNoteInfoActivity activity) {
        this.activity = activity;
    }
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_ENTER
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            ComMethod.hideSoftKeyBord(activity, activity.searchInput);
            activity.loadPoiSearch();
        }
        // Returning false lets the event go on to other handlers, and the key-up of the same press
        // passes through untouched.
        return false;
    }
}
