/*
 * Stand-in for AMap's UiSettings (com.amap.api:3dmap). The stand-in map draws no zoom buttons, so
 * turning them off changes nothing.
 */
package com.amap.api.maps;

public class UiSettings {
    public void setZoomControlsEnabled(boolean enabled) {
    }
}
