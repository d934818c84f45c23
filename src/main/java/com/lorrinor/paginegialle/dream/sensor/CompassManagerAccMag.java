/*
 * Turns accelerometer and magnetometer readings into a compass bearing in degrees. Each reading is
 * smoothed into its own vector, and the two vectors are combined into a rotation matrix. That
 * matrix is remapped to the current screen rotation and turned into an azimuth, which is corrected
 * by the magnetic declination once a location is known and brought into 0 to 360 before it goes to
 * the listener. The display rotation is read in registerListener and again in
 * onConfigurationChanged, so the Activity has to forward configuration changes for the remap to
 * follow the screen.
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
import android.view.Surface;

/**
 * Implementa l'orientamento tramite l'utilizzo dell'accelerometro e il magnetometro.
 */
class CompassManagerAccMag extends CompassManager implements SensorEventListener {
    /**
     * Smoothed sensor vectors: each starts at zero and is replaced by the filter output on every
     * event from its sensor.
     */
    private float[] mGravity = new float[3];
    private float[] mGeomagnetic = new float[3];
    private float[] orientation = new float[3];
    /**
     * 16 floats hold the 4x4 matrix form that getRotationMatrix, remapCoordinateSystem and
     * getOrientation accept.
     */
    private float[] rotationMatrix = new float[16];
    private float[] tmpRotationMatrix = new float[16];
    private int mDisplayRotation;
    /**
     * Hides the base class's mCompassListener, so this class's methods use this field only.
     */
    private CompassManagerListener mCompassListener;
    private GeomagneticField mGmf;

    public CompassManagerAccMag(Context context) {
        super(context);
    }

    protected static boolean couldWork(SensorManager sensorManager) {
        int count = 0;
        count += sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) != null ? 1 : 0;
        count += sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD) != null ? 1 : 0;
        // servono entrambi i sensori
        return count == 2;
    }

    @Override
    public void registerListener(Activity context, CompassManagerListener listener) {
        updateDisplayRotation(context);
        this.mCompassListener = listener;
        Sensor mAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        Sensor mMagnetometer = mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        mSensorManager.registerListener(this, mAccelerometer, SensorManager.SENSOR_DELAY_UI);
        mSensorManager.registerListener(this, mMagnetometer, SensorManager.SENSOR_DELAY_UI);
    }

    @Override
    public void onConfigurationChanged(Activity activityContext) {
        updateDisplayRotation(activityContext);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }


    @Override
    public void onSensorChanged(SensorEvent event) {
        try {
            if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                mGravity = LowPassFilter.filter(event.values, mGravity);
            } else if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
                mGeomagnetic = LowPassFilter.filter(event.values, mGeomagnetic);
            }
        } catch (Exception e) {
            return;
        }


        // Uses the latest vectors of both sensors, whichever one fired. The boolean result is
        // ignored, and when the call fails the matrix keeps its previous contents.
        SensorManager.getRotationMatrix(rotationMatrix, null, mGravity,
                mGeomagnetic);

        configureDeviceAngle(mDisplayRotation, rotationMatrix, tmpRotationMatrix);

        SensorManager.getOrientation(tmpRotationMatrix, orientation);
        // orientation[0] is the azimuth in radians, from -π to π, so this gives -180 to 180
        // degrees.
        double mBearing = Math.toDegrees(orientation[0]);

        if (mGmf != null) {
            // Adds the declination in degrees, east positive, to move from magnetic north to true
            // north.
            mBearing += mGmf.getDeclination();
        }

        // E.g. -30 becomes 330, so listeners receive non-negative bearings.
        if (mBearing < 0) {
            mBearing = mBearing + 360;
        }
        if (mCompassListener != null) {
            mCompassListener.onOrientationChange((float) mBearing);
        }
    }

    private void updateDisplayRotation(Activity activityContext) {
        mDisplayRotation = activityContext.getWindowManager().getDefaultDisplay()
                .getRotation();
    }

    /**
     * Puts the device's rotation matrix into the screen's axes.
     */
    static void configureDeviceAngle(int displayRotation, float[] rotationMatrix, float[] tmpRotationMatrix) {

        // remapCoordinateSystem picks the device axes that match the screen's X and Y. For
        // ROTATION_90, screen X is device Y and screen Y is device -X, while ROTATION_0 copies the
        // matrix unchanged.
        switch (displayRotation) {
            case Surface.ROTATION_0:
                // rotazione verticale
                System.arraycopy(rotationMatrix, 0, tmpRotationMatrix, 0, rotationMatrix.length);
                break;

            case Surface.ROTATION_90:
                SensorManager.remapCoordinateSystem(rotationMatrix, SensorManager.AXIS_Y,
                        SensorManager.AXIS_MINUS_X, tmpRotationMatrix);
                break;

            case Surface.ROTATION_180:
                SensorManager.remapCoordinateSystem(rotationMatrix, SensorManager.AXIS_MINUS_X,
                        SensorManager.AXIS_MINUS_Y, tmpRotationMatrix);
                break;

            case Surface.ROTATION_270:
                SensorManager.remapCoordinateSystem(rotationMatrix, SensorManager.AXIS_MINUS_Y,
                        SensorManager.AXIS_X, tmpRotationMatrix);
                break;

        }

    }

    @Override
    public void onLocationChange(Location location) {
        // Rebuilt on each location from latitude, longitude, altitude and the fix time in
        // milliseconds.
        mGmf = new GeomagneticField((float) location.getLatitude(),
                (float) location.getLongitude(), (float) location.getAltitude(),
                location.getTime());

    }
}
