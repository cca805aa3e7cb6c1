/*
 * Stand-in for AMap's BitmapDescriptorFactory (com.amap.api:3dmap): a marker image from a bitmap.
 */
package com.amap.api.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptorFactory {
    public static BitmapDescriptor fromBitmap(Bitmap bitmap) {
        return new BitmapDescriptor(bitmap);
    }
}
