// Stand-in for Google Play services (location), for local runs and tests: not the real SDK.
// The fixes come from Android's LocationManager: updates are asked of its GPS and network providers
// and each fix is handed to the listener on the main looper.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

public final class FusedLocationProviderApi {
    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};

    private final Map<LocationListener, android.location.LocationListener> listeners = new HashMap<>();

    FusedLocationProviderApi() {
    }

    private static LocationManager manager(GoogleApiClient client) {
        return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
    }

    /** The newest last known fix of the two providers, or null. */
    public Location getLastLocation(GoogleApiClient client) {
        Location best = null;
        LocationManager manager = manager(client);
        for (String provider : PROVIDERS) {
            Location location = manager.getProvider(provider) != null ? manager.getLastKnownLocation(provider) : null;
            if (location != null && (best == null || location.getTime() > best.getTime()))
                best = location;
        }
        return best;
    }

    public synchronized void requestLocationUpdates(GoogleApiClient client, LocationRequest request,
                                                    final LocationListener listener) {
        removeLocationUpdates(client, listener);
        android.location.LocationListener relay = new android.location.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                listener.onLocationChanged(location);
            }
        };
        LocationManager manager = manager(client);
        for (String provider : PROVIDERS) {
            if (manager.getProvider(provider) != null)
                manager.requestLocationUpdates(provider, request.getMinTime(), request.getSmallestDisplacement(),
                        relay, Looper.getMainLooper());
        }
        listeners.put(listener, relay);
    }

    public synchronized void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        android.location.LocationListener relay = listeners.remove(listener);
        if (relay != null)
            manager(client).removeUpdates(relay);
    }
}
