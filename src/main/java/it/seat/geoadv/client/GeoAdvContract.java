/*
 * Contract for a location-based request that reports its single string result through a callback.
 */
package it.seat.geoadv.client;

import android.location.Location;

public interface GeoAdvContract {
    interface Api {
        void request(Location location, Callback callback);
    }

    interface Callback {
        void onComplete(String selectedObject);
    }
}
