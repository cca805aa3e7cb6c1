/*
 * Stand-in for AMap's CameraUpdate (com.amap.api:3dmap): a camera move, a new target and/or zoom
 * (null and NaN keep the current one).
 */
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;

public final class CameraUpdate {
    private final LatLng target;
    private final float zoom;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }

    CameraPosition apply(CameraPosition camera) {
        return new CameraPosition(target == null ? camera.target : target, Float.isNaN(zoom) ? camera.zoom : zoom);
    }
}
