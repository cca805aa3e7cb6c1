/*
 * After a poster image loads, sets the activity's color bar background to the color of the image's
 * bottom-right pixel.
 */
package com.zalnera.onetimer.activity;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

class ShareCardColorLoadListener extends SimpleImageLoadingListener {
    final ShareCardActivity.PosterAdapter adapter;

    ShareCardColorLoadListener(ShareCardActivity.PosterAdapter adapter) {
        this.adapter = adapter;
    }

    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        Bitmap bitmap = loadedImage;
        super.onLoadingComplete(imageUri, view, bitmap);
        // width - 1 and height - 1 are the last valid pixel coordinates, so this reads the
        // bottom-right corner.
        adapter.activity.colorBar.setBackgroundColor(bitmap.getPixel(bitmap.getWidth() - 1, bitmap.getHeight() - 1));
    }
}
