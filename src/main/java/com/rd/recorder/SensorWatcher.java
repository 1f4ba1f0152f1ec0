/*
 * Reduces accelerometer readings to one signal: the device came to rest after moving. Each event
 * is compared with the previous one; a large change marks the device as moving, and the first
 * small change afterwards clears the mark and calls the listener once. release unregisters the
 * watcher and drops both the listener and the shared instance.
 */
package com.rd.recorder;

import android.annotation.SuppressLint;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Watches the accelerometer and tells its listener each time the device comes to rest after it
 * was moved, so the camera can focus again.
 */
class SensorWatcher implements SensorEventListener {
    private static final float MOVE_THRESHOLD = 2.0f;
    private static final float REST_THRESHOLD = 0.5f;
    @SuppressLint("StaticFieldLeak")
    private static SensorWatcher instance;

    private SensorManager sensorManager;
    private Listener listener;
    private float[] last;
    private boolean moving = false;
    private boolean started = false;

    interface Listener {
        void onSensorChanged();
    }

    private SensorWatcher(Context context) {
        // The application context keeps the static instance from holding on to the caller's
        // context.
        sensorManager = (SensorManager) context.getApplicationContext().getSystemService(Context.SENSOR_SERVICE);
    }

    static SensorWatcher getInstance(Context context) {
        if (instance == null)
            instance = new SensorWatcher(context);
        return instance;
    }

    void setListener(Listener listener) {
        this.listener = listener;
    }

    void start() {
        if (started || sensorManager == null)
            return;
        Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (sensor != null)
            started = sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
        // Clearing last makes the first event after start only a baseline; clearing moving drops a
        // motion seen before a stop.
        last = null;
        moving = false;
    }

    void stop() {
        if (started) {
            sensorManager.unregisterListener(this);
            started = false;
        }
    }

    void release() {
        stop();
        listener = null;
        instance = null;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float[] values = event.values;
        if (last != null) {
            // Example: a jump of 3.1 on x marks moving, and a later step under 0.2 on every axis
            // calls the listener once. A change between 0.5 and 2.0 leaves the state as it is, and
            // still readings stay silent until the next jump.
            float delta = Math.max(Math.abs(values[0] - last[0]),
                    Math.max(Math.abs(values[1] - last[1]), Math.abs(values[2] - last[2])));
            if (delta > MOVE_THRESHOLD) {
                moving = true;
            } else if (moving && delta < REST_THRESHOLD) {
                moving = false;
                if (listener != null)
                    listener.onSensorChanged();
            }
        }
        // Copied, since the system may reuse the event's values array for the next event.
        last = new float[]{values[0], values[1], values[2]};
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
