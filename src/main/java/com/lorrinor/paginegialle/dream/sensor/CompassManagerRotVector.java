/*
 * Turns the device's rotation vector into a compass bearing for a CompassManagerListener. Each
 * sensor event becomes a rotation matrix. onRotationChanged adjusts that matrix for the screen
 * rotation stored by onConfigurationChanged, takes the azimuth, and adds the magnetic declination
 * once onLocationChange has supplied a location. Subclasses can feed their own matrices to
 * onRotationChanged.
 */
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
 * Orientation from the rotation vector sensor, which the device already fuses from its sensors.
 */
class CompassManagerRotVector extends CompassManager implements SensorEventListener {

    /**
     * Buffers reused on every event, so no array is allocated per reading.
     */
    private final float[] rotationMatrix = new float[16];
    private final float[] screenMatrix = new float[16];
    private final float[] orientation = new float[3];
    /**
     * The default display's rotation. It must be updated through onConfigurationChanged when the
     * screen turns, or bearings stay measured for the old orientation.
     */
    private int mDisplayRotation;
    /**
     * Null until a location arrives, so until then the bearing is magnetic and not corrected by
     * the declination.
     */
    private GeomagneticField mGmf;

    public CompassManagerRotVector(Context context) {
        super(context);
    }

    protected static boolean couldWork(SensorManager sensorManager) {
        return sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR) != null;
    }

    @Override
    public void registerListener(Activity context, CompassManagerListener listener) {
        super.registerListener(context, listener);
        // Reads the display rotation before registering, so the first event already uses it.
        onConfigurationChanged(context);
        mSensorManager.registerListener(this, mSensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR),
                SensorManager.SENSOR_DELAY_UI);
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
        SensorManager.getRotationMatrixFromVector(rotationMatrix, event.values);
        onRotationChanged(rotationMatrix);
    }

    /** Tells the listener the bearing of the device whose rotation matrix this is. */
    protected void onRotationChanged(float[] rotationMatrix) {
        // Given the stored display rotation and the sensor matrix, it fills screenMatrix, which is
        // the matrix getOrientation reads.
        CompassManagerAccMag.configureDeviceAngle(mDisplayRotation, rotationMatrix, screenMatrix);
        SensorManager.getOrientation(screenMatrix, orientation);
        // orientation[0] is the azimuth in radians, from -π to π. For example, an azimuth of -90°
        // with a 2° declination gives -88.
        double bearing = Math.toDegrees(orientation[0]) + (mGmf != null ? mGmf.getDeclination() : 0);
        if (mCompassListener != null) {
            // Adding 360 before the remainder maps negative values into 0 to 360. For example, -88
            // becomes 272, while 182 stays 182.
            mCompassListener.onOrientationChange((float) ((bearing + 360) % 360));
        }
    }
}
