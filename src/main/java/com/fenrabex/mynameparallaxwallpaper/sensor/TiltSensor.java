/*
 * After register, each sensor event is turned into a 3x3 rotation matrix, then into azimuth, pitch
 * and roll in radians, and the listener gets pitch and roll converted to degrees; unregister stops
 * the events. The two work arrays are reused from one event to the next.
 */
package com.fenrabex.mynameparallaxwallpaper.sensor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Reads the rotation vector sensor and hands each reading on as pitch and roll in degrees. rate
 * is the sampling period in milliseconds. A device without the sensor gives no readings.
 */
public class TiltSensor implements SensorEventListener {

    public interface Listener {
        void onTilt(float[] pitchAndRoll);
    }

    private final SensorManager sensorManager;
    private final Sensor sensor;
    private final Listener listener;
    private final int rate;
    private final float[] rotation = new float[9];
    private final float[] orientation = new float[3];

    public TiltSensor(Context context, Listener listener, int rate) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
        this.listener = listener;
        this.rate = rate;
    }

    public void register() {
        // registerListener takes the sampling period in microseconds, so a rate of 20 ms becomes
        // 20000.
        if (sensor != null) sensorManager.registerListener(this, sensor, rate * 1000);
    }

    public void unregister() {
        sensorManager.unregisterListener(this);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        SensorManager.getRotationMatrixFromVector(rotation, event.values);
        SensorManager.getOrientation(rotation, orientation);
        // Index 0, the azimuth, is dropped; a fresh array is made for each reading, so the
        // listener may keep it.
        listener.onTilt(new float[]{(float) Math.toDegrees(orientation[1]), (float) Math.toDegrees(orientation[2])});
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
