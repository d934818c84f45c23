package com.lorrinor.paginegialle.dream.sensor;

/**
 * Receives the bearing of the device, in degrees from north (0 to 360).
 */
public interface CompassManagerListener {

    /**
     * Called for each sensor reading. The bearing is from magnetic north until a location has
     * given the declination.
     */
    void onOrientationChange(float bearing);
}
