/*
 * Reports the heading from the legacy orientation sensor, whose first value is already an azimuth
 * in degrees, to the registered listener. The factory falls back to this class when none of the
 * other sensor sets exists.
 */
package com.lorrinor.paginegialle.dream.sensor;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Implementa l'orientamento utilizzando il sensore (deprecato) di orientamento.
 */
class CompassManagerDeprecated extends CompassManager implements SensorEventListener {
    /**
     * Hides the base class's field of the same name.
     */
    private CompassManagerListener mCompassListener;

    public CompassManagerDeprecated(Context context) {
        super(context);
    }

    @Override
    public void registerListener(Activity context, CompassManagerListener listener) {
        this.mCompassListener = listener;
        Sensor sensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
        mSensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (mCompassListener != null) {
            // Math.round gives whole degrees, e.g. 123.6 becomes 124.
            mCompassListener.onOrientationChange(Math.round(event.values[0]));
        }

    }

}
