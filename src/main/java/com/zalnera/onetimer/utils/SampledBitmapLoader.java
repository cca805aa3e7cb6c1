package com.zalnera.onetimer.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Decodes local pictures no larger than needed. It decodes on the caller's thread, so the thread
 * count and task order that the photo grid passes to init are not needed.
 */
public class SampledBitmapLoader {
    public enum TaskOrder { LIFO }

    private static final SampledBitmapLoader DEFAULT = new SampledBitmapLoader();

    public static void init(int threadCount, TaskOrder order) {
    }

    public static SampledBitmapLoader getDefault() {
        return DEFAULT;
    }

    /** The picture at path, sampled down by a power of two while both sides stay at least reqWidth x reqHeight. */
    public Bitmap decodeSampledBitmap(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        while (options.outWidth / (sample * 2) >= reqWidth && options.outHeight / (sample * 2) >= reqHeight) sample *= 2;
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }
}
