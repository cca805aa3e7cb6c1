/*
 * Stand-in for AMap's MyLocationStyle (com.amap.api:3dmap): whether my location is drawn, how
 * often it is asked for (ms), and what the camera does: LOCATION_TYPE_LOCATE moves it to the
 * first fix; with AMap's default type (4, follow and rotate) the stand-in map leaves it alone.
 */
package com.amap.api.maps.model;

public class MyLocationStyle {
    public static final int LOCATION_TYPE_LOCATE = 1;

    private boolean showMyLocation = true;
    private long interval = 1000;
    private int myLocationType = 4;

    public MyLocationStyle showMyLocation(boolean show) {
        showMyLocation = show;
        return this;
    }

    public MyLocationStyle interval(long interval) {
        this.interval = interval;
        return this;
    }

    public MyLocationStyle myLocationType(int type) {
        myLocationType = type;
        return this;
    }

    public boolean isMyLocationShowing() {
        return showMyLocation;
    }

    public long getInterval() {
        return interval;
    }

    public int getMyLocationType() {
        return myLocationType;
    }
}
