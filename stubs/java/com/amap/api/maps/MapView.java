/*
 * Stand-in for AMap's MapView (com.amap.api:3dmap), whose map renders through Android-only native
 * code that does not run here. A plain view that holds one AMap (camera, markers, lines, location)
 * and draws it (AMap.draw); the map counts as loaded once onCreate's message is handled.
 */
package com.amap.api.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;

public class MapView extends View {
    private final AMap map = new AMap(this);

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AMap getMap() {
        return map;
    }

    public void onCreate(Bundle savedInstanceState) {
        post(map::loaded);
    }

    /** Nothing to resume, pause or save: no render thread, and the state lives in AMap. */
    public void onResume() {
    }

    public void onPause() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    /** Stops the location updates the map asked for. */
    public void onDestroy() {
        map.setMyLocationEnabled(false);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        map.draw(canvas, getWidth(), getHeight());
    }
}
