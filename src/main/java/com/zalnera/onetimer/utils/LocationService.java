/*
 * A started service that tracks the device location and rebroadcasts it inside the app. onCreate
 * prepares the provider criteria. onStartCommand picks the best enabled provider, falling back to
 * GPS, and registers the listener when either location permission is granted. onDestroy
 * unregisters it. Each fix goes out through LocalBroadcastManager as an intent created for
 * "action_location_updates", with "lat" and "lng" double extras.
 */
package com.zalnera.onetimer.utils;

import android.Manifest;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.util.AppUtils2;

/**
 * 用于获取当前地址经纬度
 */
public class LocationService extends Service {
    /**
     * Obtained in onStartCommand and kept so onDestroy can remove the listener registered on it.
     */
    private LocationManager locationManager;
    private String provider;
    /**
     * Built in onCreate, which the platform runs before the first onStartCommand reads it.
     */
    private Criteria criteria;

    LocationListener listener = new LocationListener() {
        @Override
        public void onLocationChanged(@NonNull Location location) {
            if (location != null) {
                Intent intent = AppUtils2.createActionIntent("action_location_updates");
                intent.putExtra("lat", location.getLatitude());
                intent.putExtra("lng", location.getLongitude());
                // LocalBroadcastManager delivers only to receivers in this process, so the
                // position never leaves the app.
                LocalBroadcastManager.getInstance(LocationService.this).sendBroadcast(intent);
            }
        }
        @Override
        public void onProviderEnabled(@NonNull String s) { }
        @Override
        public void onProviderDisabled(@NonNull String s) { }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            switch (status) {
                // A temporarily unavailable provider makes the service start itself again, which
                // re-runs onStartCommand and picks a provider afresh.
                case LocationProvider.TEMPORARILY_UNAVAILABLE:
                    startService(new Intent(getApplicationContext(), LocationService.class));
                    break;
            }
        }
    };

    @Override
    public void onCreate() {
        //定位参数
        criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_FINE); //高精度
        criteria.setAltitudeRequired(false); //是否要求海拔
        criteria.setBearingRequired(false); //是否要求方位
        criteria.setCostAllowed(true); //是否允许付费
        // Low power is requested alongside fine accuracy, and getBestProvider weighs both when
        // choosing.
        criteria.setPowerRequirement(Criteria.POWER_LOW); //耗电量
        Looper mServiceLooper = Looper.getMainLooper();
        LocationHandler mLocationHandler = new LocationHandler(mServiceLooper);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service runs only when started.
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Guards against destruction before any onStartCommand has set locationManager.
        if (locationManager != null && listener != null) {
            locationManager.removeUpdates(listener);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        //获取地理位置管理器
        Context context = getApplicationContext();
        locationManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);

        //获取Location
        provider = locationManager.getBestProvider(criteria, true);
        if (provider == null) {
            provider = LocationManager.GPS_PROVIDER; //GPS定位
        }

        // Either fine or coarse permission is enough. With neither, the service stays started but
        // receives no updates.
        if ((ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED)
                || (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED)){
            //监视地理位置变化
            locationManager.requestLocationUpdates(provider, 0, 0, listener);
        }
        // START_STICKY asks the system to recreate the service after it is killed, calling
        // onStartCommand again with a null intent.
        return START_STICKY;
    }

    /**
     * Stops the service for the start id carried in arg1. stopSelf(int) stops only when that id is
     * the most recent one.
     */
    private class LocationHandler extends Handler {

        public LocationHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            stopSelf(msg.arg1);
        }
    }
}
