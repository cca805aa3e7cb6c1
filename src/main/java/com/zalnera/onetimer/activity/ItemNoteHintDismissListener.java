/*
 * On popup dismissal, reapplies the system bar colors through ImmersionBar: in dark mode the
 * status bar takes the note item's bgcolor, otherwise a fixed light color, with a white navigation
 * bar either way.
 */
package com.zalnera.onetimer.activity;

import android.widget.PopupWindow;

import com.gyf.immersionbar.ImmersionBar;
import com.zalnera.onetimer.R;

class ItemNoteHintDismissListener implements PopupWindow.OnDismissListener {
    final ItemNoteActivity activity;

    ItemNoteHintDismissListener(ItemNoteActivity activity) {
        this.activity = activity;
    }

    public void onDismiss() {
        if (activity.isDarkMode) {
            ImmersionBar.with(activity).statusBarColor(activity.item.bgcolor).navigationBarColor(R.color.white).init();
        } else {
            ImmersionBar.with(activity).statusBarColor(R.color.color_FFF9F9F9).navigationBarColor(R.color.white).init();
        }
    }

}
