package com.zalnera.onetimer.activity;

import android.graphics.Bitmap;

import com.amap.api.maps.AMap;
import com.zalnera.onetimer.R;
import com.zalnera.onetimer.common.ComMethod;
import com.zalnera.onetimer.common.Constants;
import com.zalnera.onetimer.utils.BitmapSaver;

/**
 * The map picture NoteTraceActivity asked for, with the menu item chosen: 0 saves it to the
 * album, 1 shows the normal map, 2 the satellite map. The title's cursor shows again.
 */
class ScreenshotCallback implements AMap.OnMapScreenShotListener {
    private final NoteTraceActivity activity;
    private final int which;

    ScreenshotCallback(NoteTraceActivity activity, int which) {
        this.activity = activity;
        this.which = which;
    }

    @Override
    public void onMapScreenShot(Bitmap bitmap) {
        activity.titleEdit.setCursorVisible(true);
        if (which == 0) {
            activity.screenshot = bitmap;
            if (bitmap != null && BitmapSaver.saveBitmap(Constants.StoragePath + System.currentTimeMillis() + ".png", bitmap, activity)) {
                ComMethod.setAlert(activity, "图片已保存！", R.color.color_FF666666);
            }
        } else {
            activity.aMap.setMapType(which == 2 ? AMap.MAP_TYPE_SATELLITE : AMap.MAP_TYPE_NORMAL);
        }
    }
}
