/*
 * Styles the dialog subtitle as a strip one unit tall filled with color_EFEEEE, the same subtitle
 * settings FullPhotoSaveClickListener uses.
 */
package com.zalnera.onetimer.activity;

import com.mylhyl.circledialog.callback.ConfigSubTitle;
import com.mylhyl.circledialog.params.SubTitleParams;
import com.zalnera.onetimer.R;

class SharedItemSubTitleConfig implements ConfigSubTitle {
    final SharedItemNoteActivity activity;

    SharedItemSubTitleConfig(SharedItemNoteActivity activity) {
        this.activity = activity;
    }

    public void onConfig(SubTitleParams params) {
        params.height = 1;
        params.backgroundColor = activity.getResources().getColor(R.color.color_EFEEEE);
    }
}
