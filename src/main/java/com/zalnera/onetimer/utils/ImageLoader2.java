package com.zalnera.onetimer.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Decodes local pictures no larger than needed. init records the loader's thread count and task
 * order for the photo grids.
 */
public class ImageLoader2 {
    public enum TaskOrder { LIFO }

    private static ImageLoader2 instance;
    private final int threadCount;
    private final TaskOrder order;

    private ImageLoader2(int threadCount, TaskOrder order) {
        this.threadCount = threadCount;
        this.order = order;
    }

    public static synchronized void init(int threadCount, TaskOrder order) {
        instance = new ImageLoader2(threadCount, order);
    }

    public static synchronized ImageLoader2 getDefault() {
        if (instance == null) init(1, TaskOrder.LIFO);
        return instance;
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
