/*
 * Stand-in for AMap's Marker (com.amap.api:3dmap): a marker on the map, made from its options.
 */
package com.amap.api.maps.model;

import android.graphics.Bitmap;

public final class Marker {
    private final LatLng position;
    private final Bitmap icon;

    public Marker(MarkerOptions options) {
        position = options.position;
        icon = options.icon == null ? null : options.icon.bitmap;
    }

    public LatLng getPosition() {
        return position;
    }

    /** The icon's bitmap, or null for the default marker. */
    public Bitmap getIcon() {
        return icon;
    }
}
