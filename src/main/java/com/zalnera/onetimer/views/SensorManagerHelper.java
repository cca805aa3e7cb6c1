/*
 * Detects shakes from the accelerometer and reports them through OnShakeListener. The constructor
 * registers at once via start(). Each event arriving at least 100 ms after the last accepted one
 * is compared with the previous reading, and a large enough change fires onShake. The next
 * accepted event after a shake fires onPause. A listener must be set before readings arrive,
 * because onSensorChanged calls it directly. stop() unregisters this listener.
 */
package com.zalnera.onetimer.views;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class SensorManagerHelper implements SensorEventListener {

    private static final int SPEED_SHRESHOLD = 5000;// 这个值越大需要越大的力气来摇晃手机
    private static final int UPTATE_INTERVAL_TIME = 100;// 这里是每监听手机一次每部动作的时间间隔
    private SensorManager sensorManager;
    private Sensor sensor;
    /**
     * True between an onShake and the following onPause, so each shake is reported once.
     */
    private boolean isShaking = false;
    /**
     * Starts at 0, so the first event passes the interval check. The huge interval measured from 0
     * makes its speed tiny, so that event cannot fire a shake.
     */
    private long lastUpdateTime;
    private float lastX;
    private float lastY;
    private float lastZ;
    private OnShakeListener onShakeListener;
    private Context mContext;

    public SensorManagerHelper(Context context) {
        mContext = context;
        start();
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        long currentTime = System.currentTimeMillis();
        long timeInterval = currentTime - lastUpdateTime;
        // Dropped events do not update the stored reading, so each delta spans at least 100 ms.
        if (timeInterval < UPTATE_INTERVAL_TIME) {
            return;
        }
        lastUpdateTime = currentTime;

        // 传感器信息改变时执行该方法
        float[] values = event.values;
        float x = values[0]; // x轴方向的重力加速度，向右为正
        float y = values[1]; // y轴方向的重力加速度，向前为正
        float z = values[2]; // z轴方向的重力加速度，向上为正
        float deltaX = x - lastX;
        float deltaY = y - lastY;
        float deltaZ = z - lastZ;
        lastX = x;
        lastY = y;
        lastZ = z;

        // Change in acceleration per elapsed millisecond, scaled by 10000. A change of 6 over 100
        // ms gives 6 / 100 * 10000 = 600. Reaching 5000 needs a change of 50 over 100 ms, and more
        // over longer gaps.
        double speed = Math.sqrt(deltaX * deltaX + deltaY * deltaY + deltaZ
                * deltaZ)
                / timeInterval * 10000;
        //当“摇一摇”摇动的幅度达到阈值的时候执行以下方法

        if (!isShaking && speed >= SPEED_SHRESHOLD) {
            onShakeListener.onShake();
            isShaking = true;
        } else if (isShaking) {
            // Reached on the first accepted event after a shake, whatever its speed, so onShake
            // and onPause always alternate.
            onShakeListener.onPause();
            isShaking = false;
        }
    }

    /**
     * 设置重力感应监听器
     */
    public void setOnShakeListener(OnShakeListener listener) {
        onShakeListener = listener;
    }

    public void start() {
        // 获得传感器管理器
        sensorManager = (SensorManager) mContext
                .getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager != null) {
            // 获得加速度传感器
            sensor = sensorManager
                    .getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        }
        // 注册
        if (sensor != null) {
            // SENSOR_DELAY_GAME delivers events faster than the 100 ms interval, so most of them
            // are dropped by the check in onSensorChanged.
            sensorManager.registerListener(this, sensor,
                    SensorManager.SENSOR_DELAY_GAME);
        }
    }

    /**
     * 停止检测
     */
    public void stop() {
        sensorManager.unregisterListener(this);
    }

    public interface OnShakeListener {
        void onShake();

        void onPause();
    }

}
