/*
 * Title styling callback for a dialog: sets the title text color from the secondBlack color
 * resource, and the size from the helper given the activity and 14.
 */
package com.zalnera.onetimer.activity;

import com.mylhyl.circledialog.callback.ConfigTitle;
import com.mylhyl.circledialog.params.TitleParams;
import com.zalnera.onetimer.R;

class SharedItemNoteTitleConfig implements ConfigTitle {
    final SharedItemNoteActivity activity;

    SharedItemNoteTitleConfig(SharedItemNoteActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onConfig(TitleParams params) {
        params.textColor = activity.getResources().getColor(R.color.secondBlack);
        params.textSize = com.heytap.mcssdk.f.c_2.spToPx(activity, 14.0F);
    }
}
