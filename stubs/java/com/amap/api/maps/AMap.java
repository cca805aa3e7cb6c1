/*
 * Stand-in for AMap's AMap (com.amap.api:3dmap), the map behind a MapView, whose renderer is
 * Android-only native code. It holds the camera (a target and a zoom; AMap's default, Beijing at
 * zoom 10), the markers and the lines, and draws them on a plain background (light for the normal
 * map, dark for the satellite one) around the camera's target. Camera moves reach the camera
 * listener once the current message is handled, as a settled move does on the real map. My
 * location comes from Android's LocationManager (GPS); each fix reaches the listener with the
 * extras AMap adds ("errorInfo" "success", "locationType" 1 = GPS), and in the locate mode the
 * first fix moves the camera to it. A screenshot is the view drawn into a bitmap.
 */
package com.amap.api.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class AMap {
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;

    public interface OnMapLoadedListener {
        void onMapLoaded();
    }

    public interface OnMyLocationChangeListener {
        void onMyLocationChange(Location location);
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);

        void onCameraChangeFinish(CameraPosition position);
    }

    public interface OnMapScreenShotListener {
        void onMapScreenShot(Bitmap bitmap);
    }

    private final MapView view;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> lines = new ArrayList<>();
    private CameraPosition camera = new CameraPosition(new LatLng(39.90923, 116.397428), 10f);
    private int mapType = MAP_TYPE_NORMAL;
    private MyLocationStyle locationStyle = new MyLocationStyle();
    private Location myLocation;
    private OnMapLoadedListener loadedListener;
    private OnMyLocationChangeListener myLocationListener;
    private OnCameraChangeListener cameraListener;
    private final LocationListener locationListener = this::located;

    AMap(MapView view) {
        this.view = view;
    }

    void loaded() {
        if (loadedListener != null) loadedListener.onMapLoaded();
    }

    public final UiSettings getUiSettings() {
        return uiSettings;
    }

    public final float getMaxZoomLevel() {
        return 20f;
    }

    public final void setMapType(int type) {
        mapType = type;
        view.invalidate();
    }

    public final void setOnMapLoadedListener(OnMapLoadedListener listener) {
        loadedListener = listener;
    }

    public final void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraListener = listener;
    }

    public final void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
        myLocationListener = listener;
    }

    public final void moveCamera(CameraUpdate update) {
        camera = update.apply(camera);
        view.invalidate();
        handler.post(() -> {
            if (cameraListener != null) {
                cameraListener.onCameraChange(camera);
                cameraListener.onCameraChangeFinish(camera);
            }
        });
    }

    public final Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        view.invalidate();
        return marker;
    }

    public final Polyline addPolyline(PolylineOptions options) {
        Polyline line = new Polyline(options);
        lines.add(line);
        view.invalidate();
        return line;
    }

    /** The markers on the map (the whole map is the screen here). */
    public final List<Marker> getMapScreenMarkers() {
        return new ArrayList<>(markers);
    }

    public final void clear() {
        markers.clear();
        lines.clear();
        view.invalidate();
    }

    public final void setMyLocationStyle(MyLocationStyle style) {
        locationStyle = style;
    }

    /** Asks LocationManager's GPS for fixes at the style's interval; without the permission none come. */
    public final void setMyLocationEnabled(boolean enabled) {
        LocationManager manager = (LocationManager) view.getContext().getSystemService(Context.LOCATION_SERVICE);
        manager.removeUpdates(locationListener);
        myLocation = null;
        if (enabled) {
            try {
                manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, locationStyle.getInterval(), 0, locationListener, Looper.getMainLooper());
            } catch (SecurityException e) {
                // no location permission: the map shows no location, as AMap's does
            }
        }
        view.invalidate();
    }

    private void located(Location location) {
        Location fix = new Location(location);
        Bundle extras = new Bundle();
        extras.putString("errorInfo", "success");
        extras.putInt("locationType", 1);
        fix.setExtras(extras);
        boolean first = myLocation == null;
        myLocation = fix;
        if (first && locationStyle.getMyLocationType() == MyLocationStyle.LOCATION_TYPE_LOCATE) {
            moveCamera(CameraUpdateFactory.newLatLng(new LatLng(fix.getLatitude(), fix.getLongitude())));
        }
        view.invalidate();
        if (myLocationListener != null) myLocationListener.onMyLocationChange(fix);
    }

    public final void getMapScreenShot(OnMapScreenShotListener listener) {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        draw(new Canvas(bitmap), bitmap.getWidth(), bitmap.getHeight());
        handler.post(() -> listener.onMapScreenShot(bitmap));
    }

    /** Lines, then markers (icon above its point, or a red dot), then my location (a blue dot). */
    void draw(Canvas canvas, int width, int height) {
        canvas.drawColor(mapType == MAP_TYPE_SATELLITE ? 0xFF2F3D2B : 0xFFF2EFE9);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        for (Polyline line : lines) {
            paint.setColor(line.getColor());
            paint.setStrokeWidth(line.getWidth());
            PointF last = null;
            for (LatLng point : line.getPoints()) {
                PointF next = toScreen(point, width, height);
                if (last != null) canvas.drawLine(last.x, last.y, next.x, next.y, paint);
                last = next;
            }
        }
        float dot = 6 * view.getResources().getDisplayMetrics().density;
        for (Marker marker : markers) {
            PointF at = toScreen(marker.getPosition(), width, height);
            Bitmap icon = marker.getIcon();
            if (icon != null) {
                canvas.drawBitmap(icon, at.x - icon.getWidth() / 2f, at.y - icon.getHeight(), null);
            } else {
                paint.setColor(0xFFE53935);
                canvas.drawCircle(at.x, at.y, dot, paint);
            }
        }
        if (myLocation != null && locationStyle.isMyLocationShowing()) {
            PointF at = toScreen(new LatLng(myLocation.getLatitude(), myLocation.getLongitude()), width, height);
            paint.setColor(0xFF1E88E5);
            canvas.drawCircle(at.x, at.y, dot, paint);
        }
    }

    /** A plain projection: 256 dp per 360 degrees at zoom 0, doubling with each zoom level. */
    private PointF toScreen(LatLng point, int width, int height) {
        double scale = 256 * Math.pow(2, camera.zoom) / 360 * view.getResources().getDisplayMetrics().density;
        return new PointF((float) (width / 2 + (point.longitude - camera.target.longitude) * scale),
                (float) (height / 2 - (point.latitude - camera.target.latitude) * scale));
    }
}
