/*
 * Builds a rotation matrix from the gravity and magnetic field sensors, in place of the rotation
 * vector sensor, and hands it to the parent's onRotationChanged, which turns it into a bearing for
 * the listener. Gravity readings are copied as they come and magnetic readings are smoothed by
 * LowPassFilter. Once both exist, each new reading produces a matrix. couldWork tells whether both
 * sensors are present.
 */
package com.lorrinor.paginegialle.dream.sensor;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;

/**
 * Orientation from the gravity sensor (the accelerometer without the device's motion) and the
 * magnetometer.
 */
class CompassManagerGravMag extends CompassManagerRotVector {

    /**
     * Null until that sensor's first reading arrives, so no bearing is sent before both are set.
     */
    private float[] mGravity;
    private float[] mGeomagnetic;
    private final float[] rotationMatrix = new float[16];

    public CompassManagerGravMag(Context context) {
        super(context);
    }

    protected static boolean couldWork(SensorManager sensorManager) {
        return sensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY) != null
                && sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD) != null;
    }

    @Override
    public void registerListener(Activity context, CompassManagerListener listener) {
        // The parent's registerListener is not called, so no rotation vector listener is
        // registered. The listener and the display rotation are set here, before any event can
        // arrive.
        this.mCompassListener = listener;
        onConfigurationChanged(context);
        mSensorManager.registerListener(this, mSensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY), SensorManager.SENSOR_DELAY_UI);
        mSensorManager.registerListener(this, mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD), SensorManager.SENSOR_DELAY_UI);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_GRAVITY) {
            // Copied because the platform can reuse the event's array for later events.
            mGravity = event.values.clone();
        } else {
            // Any event that is not gravity is magnetic, since only these two sensors are
            // registered.
            mGeomagnetic = LowPassFilter.filter(event.values, mGeomagnetic);
        }
        // getRotationMatrix returns false when the two vectors give no usable orientation, as in
        // free fall, and that reading is skipped.
        if (mGravity != null && mGeomagnetic != null
                && SensorManager.getRotationMatrix(rotationMatrix, null, mGravity, mGeomagnetic)) {
            onRotationChanged(rotationMatrix);
        }
    }
}
