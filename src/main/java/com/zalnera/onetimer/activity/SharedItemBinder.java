/*
 * Colors every dialog item's text with color_FF999999 from the activity's resources, whatever the
 * item object, column or position.
 */
package com.zalnera.onetimer.activity;

import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.mylhyl.circledialog.callback.CircleItemViewBinder;
import com.zalnera.onetimer.R;

class SharedItemBinder implements CircleItemViewBinder {
    final SharedItemNoteActivity activity;

    SharedItemBinder(SharedItemNoteActivity activity) {
        this.activity = activity;
    }

    public void onBinder(TextView viewHolder, Object o, int column, int position) {
        viewHolder.setTextColor(ContextCompat.getColor(activity, R.color.color_FF999999));
    }
}
