package com.lorrinor.paginegialle.dream.sensor;

import android.app.Activity;
import android.content.Context;
import android.hardware.GeomagneticField;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;

/**
 * Orientation from the gravity sensor (the accelerometer without the device's motion) and the
 * magnetometer.
 */
class CompassManagerGravMag extends CompassManager implements SensorEventListener {

    private float[] mGravity;
    private float[] mGeomagnetic;
    private final float[] rotationMatrix = new float[16];
    private final float[] screenMatrix = new float[16];
    private final float[] orientation = new float[3];
    private int mDisplayRotation;
    private GeomagneticField mGmf;

    public CompassManagerGravMag(Context context) {
        super(context);
    }

    protected static boolean couldWork(SensorManager sensorManager) {
        return sensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY) != null
                && sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD) != null;
    }

    @Override
    public void registerListener(Activity context, CompassManagerListener listener) {
        super.registerListener(context, listener);
        onConfigurationChanged(context);
        mSensorManager.registerListener(this, mSensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY), SensorManager.SENSOR_DELAY_UI);
        mSensorManager.registerListener(this, mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD), SensorManager.SENSOR_DELAY_UI);
    }

    @Override
    public void onConfigurationChanged(Activity activityContext) {
        mDisplayRotation = activityContext.getWindowManager().getDefaultDisplay().getRotation();
    }

    @Override
    public void onLocationChange(Location location) {
        mGmf = new GeomagneticField((float) location.getLatitude(), (float) location.getLongitude(),
                (float) location.getAltitude(), location.getTime());
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_GRAVITY) {
            mGravity = event.values.clone();
        } else {
            mGeomagnetic = LowPassFilter.filter(event.values, mGeomagnetic);
        }
        if (mGravity == null || mGeomagnetic == null
                || !SensorManager.getRotationMatrix(rotationMatrix, null, mGravity, mGeomagnetic)) {
            return;
        }
        CompassManagerRotVector.remap(mDisplayRotation, rotationMatrix, screenMatrix);
        SensorManager.getOrientation(screenMatrix, orientation);
        double bearing = Math.toDegrees(orientation[0]) + (mGmf != null ? mGmf.getDeclination() : 0);
        if (mCompassListener != null) {
            mCompassListener.onOrientationChange((float) ((bearing + 360) % 360));
        }
    }
}
