/*
 * Listens to the orientation sensor and rotates a given map marker to match the phone's heading. A
 * reading is ignored if it arrives within TIME_SENSOR milliseconds of the last applied rotation or
 * differs from it by less than 3 degrees. registerSensorListener and unRegisterSensorListener must
 * be called in pairs.
 */
package com.sybevex.usersinglebike.utils.map;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.amap.api.maps.model.Marker;

/**
 * Turns the own-position marker with the phone's heading (the orientation sensor).
 */
public class SensorEventHelper implements SensorEventListener {

    private static final int TIME_SENSOR = 100;

    private final SensorManager mSensorManager;
    private final Sensor mSensor;
    private long lastTime = 0;
    private float mAngle;
    private Marker mMarker;

    public SensorEventHelper(Context context) {
        mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // getDefaultSensor returns null on devices without this sensor, and registerSensorListener
        // then skips registering.
        mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
    }

    public void registerSensorListener() {
        if (mSensor != null) {
            mSensorManager.registerListener(this, mSensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    public void unRegisterSensorListener() {
        mSensorManager.unregisterListener(this, mSensor);
    }

    public void setCurrentMarker(Marker marker) {
        mMarker = marker;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // lastTime moves only when a rotation is applied, so the 100 ms gap is measured from the
        // last marker update, not from the last reading.
        if (System.currentTimeMillis() - lastTime < TIME_SENSOR) {
            return;
        }
        if (event.sensor.getType() == Sensor.TYPE_ORIENTATION) {
            // values[0] is the azimuth in degrees, and % 360 keeps it below 360.
            float angle = event.values[0] % 360;
            // Changes under 3 degrees leave mAngle and lastTime untouched, so slow drift builds up
            // until it reaches 3 degrees.
            if (Math.abs(mAngle - angle) < 3.0f) {
                return;
            }
            mAngle = angle;
            if (mMarker != null) {
                // The marker gets 360 minus the heading, so a heading of 90 sets rotation 270.
                mMarker.setRotation(360 - mAngle);
            }
            lastTime = System.currentTimeMillis();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
