// Stand-in for Google Play services (location), for local runs and tests: not the real SDK.
package com.google.android.gms.location;

public final class LocationRequest {
    public static final int PRIORITY_BALANCED_POWER_ACCURACY = 102;

    private long interval = 60 * 60 * 1000;
    private long fastestInterval = interval;
    private float smallestDisplacement;

    public static LocationRequest create() {
        return new LocationRequest();
    }

    /** No effect: both providers are asked for fixes whatever the priority. */
    public LocationRequest setPriority(int priority) {
        return this;
    }

    public LocationRequest setInterval(long millis) {
        interval = millis;
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        fastestInterval = millis;
        return this;
    }

    public LocationRequest setSmallestDisplacement(float meters) {
        smallestDisplacement = meters;
        return this;
    }

    /** Fixes come no closer together than this, nor than the interval when that is shorter. */
    long getMinTime() {
        return Math.min(interval, fastestInterval);
    }

    float getSmallestDisplacement() {
        return smallestDisplacement;
    }
}
