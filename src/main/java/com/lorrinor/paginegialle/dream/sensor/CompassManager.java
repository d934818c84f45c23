/*
 * Base for compass sources and holder of the shared instance: getInstance builds it once, and
 * later calls return the same object whatever context they pass. Subclasses register for their
 * sensors in registerListener and send bearings to a CompassManagerListener. unregisterListener
 * detaches this object from every sensor it was registered on.
 */
package com.lorrinor.paginegialle.dream.sensor;

import android.app.Activity;
import android.content.Context;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;

public abstract class CompassManager implements SensorEventListener {

    protected static CompassManager _instance;
    protected final SensorManager mSensorManager;
    private Context mContext;
    protected CompassManagerListener mCompassListener;

    public CompassManager(Context context) {
        mContext = context;
        mSensorManager = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
    }

    public static CompassManager getInstance(Context context) {
        if (_instance == null) {
            // The application context is kept, so the shared instance holds no Activity.
            _instance = compassManagerFactory(context.getApplicationContext());
        }

        return _instance;
    }

    private static CompassManager compassManagerFactory(Context context) {
        final SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);

        // Tried in order: rotation vector, gravity with magnetometer, accelerometer with
        // magnetometer, and the orientation sensor otherwise.
        if (CompassManagerRotVector.couldWork(sensorManager)) {
            return new CompassManagerRotVector(context);
        } else if (CompassManagerGravMag.couldWork(sensorManager)) {
            return new CompassManagerGravMag(context);
        } else if (CompassManagerAccMag.couldWork(sensorManager)) {
            return new CompassManagerAccMag(context);
        } else {
            return new CompassManagerDeprecated(context);
        }
    }

    public void registerListener(Activity context, CompassManagerListener listener) {
        this.mCompassListener = listener;
    }

    public void unregisterListener() {
        mSensorManager.unregisterListener(this);
    }

    /**
     * No-op here; CompassManagerAccMag overrides it to track the display rotation.
     */
    public void onConfigurationChanged(Activity activityContext) {
    }

    public void onLocationChange(Location location) {
    }
}
