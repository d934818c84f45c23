/*
 * Wraps the fused location provider of Google Play services in one app-wide Observable that pushes
 * each new fix to its observers. connect checks the fine-location permission, builds or reuses a
 * GoogleApiClient on the application context and starts connecting. Once connected, the callbacks
 * create the location request, subscribe the listener and replay the last known fix through that
 * same listener. The listener caches each fix for getLastLocation and notifies observers.
 * disconnect removes the subscription and drops the client, so every connect after a disconnect
 * builds a new one.
 */
package it.seat.pg.wear.location.model;

import android.Manifest;
import android.app.Activity;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import it.seat.mobile.pg.shared.PermissionUtils;

import java.util.Observable;

/**
 * Singleton app-wide wrapper that provides asynchronous location update to any part of
 * the application through an observable GPS client.
 */
public class WearLocationManager extends Observable {
    /**
     * Checked by connect and by GpsPermissionDelegate; only fine location is required.
     */
    protected static final String[] PERMISSIONS
            = new String[]{Manifest.permission.ACCESS_FINE_LOCATION};


    /**
     * The holder class is initialised on the first call, so the single instance is created lazily
     * and only once.
     */
    public static WearLocationManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Start GPS observable for user last known location.
     * Does not connect if the location permissions are not granted.
     * @param activity
     * @return true if connection started or false if permissions not granted
     */
    public boolean connect(Activity activity) {
        boolean canConnect;

        // Without the permission, no client is built and any existing client is left untouched.
        if(PermissionUtils.hasPermissions(activity, PERMISSIONS)) {
            internalConnect(activity);
            canConnect = true;
        }
        else {
            canConnect = false;
        }

        return canConnect;
    }

    private void internalConnect(Activity activity) {
        buildGoogleApiClient(activity);
        // Connecting is asynchronous, so updates start only from onConnected.
        mGoogleApiClient.connect();
    }

    public void disconnect() {
        // disconnect location services
        if (mGoogleApiClient != null
                && (mGoogleApiClient.isConnected() || mGoogleApiClient.isConnecting())) {
            if (mGoogleApiClient.isConnected()) {
                // Updates are removed only over a connected client; while it is still connecting,
                // none have been registered yet.
                LocationServices.FusedLocationApi
                        .removeLocationUpdates(mGoogleApiClient, mLocationListener);
            }
            mGoogleApiClient.disconnect();
        }
        // Clearing the reference makes buildGoogleApiClient create a fresh client on the next
        // connect.
        mGoogleApiClient = null;
    }

    /**
     * Returns the cached fix, which is null until the first one arrives and is kept after
     * disconnect.
     */
    public Location getLastLocation() {
        return mLastLocation;
    }

    private static class InstanceHolder {
        private static WearLocationManager INSTANCE = new WearLocationManager();
    }

    /**
     * Provides the entry point to Google Play services.
     */
    protected GoogleApiClient mGoogleApiClient;
    /**
     * Failures are only logged and no retry is made here, so a later connect call is the way to
     * try again.
     */
    private final GoogleApiClient.OnConnectionFailedListener mGoogleApiFailed
            = new GoogleApiClient.OnConnectionFailedListener() {
        @Override
        public void onConnectionFailed(ConnectionResult connectionResult) {
            Log.w("WearLocationManager", "onConnectionFailed:" + connectionResult);
        }
    };


    private GoogleApiClient.ConnectionCallbacks mGoogleApiCallbacks
            = new GoogleApiClient.ConnectionCallbacks() {
        @Override
        public void onConnected(Bundle bundle) {
            // Requests need a connected client, which is why registration waits for this callback.
            askLocationUpdates();
        }

        @Override
        public void onConnectionSuspended(int i) {
        }
    };

    /**
     * Built on the first connection and reused on every later reconnect.
     */
    private LocationRequest mLocationRequest;
    /**
     * Represents a last geographical location.
     */
    private Location mLastLocation;

    private final LocationListener mLocationListener
            = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            mLastLocation = location;

            // Observable.notifyObservers does nothing unless setChanged was called first.
            setChanged();
            notifyObservers(location);
        }
    };

    /**
     * Builds internal GoogleApiClient if needed
     */
    private synchronized void buildGoogleApiClient(Activity activity) {
        // The existing client is reused only when it was built on this activity's application
        // context; a null client, as after disconnect, is always rebuilt.
        if(mGoogleApiClient == null || mGoogleApiClient.getContext() == null ||
                !mGoogleApiClient.getContext()
                .equals(activity.getApplicationContext())) {
            // Building on the application context means the singleton's client does not keep the
            // activity itself.
            mGoogleApiClient = new GoogleApiClient.Builder(activity.getApplicationContext())
                    .addConnectionCallbacks(mGoogleApiCallbacks)
                    .addOnConnectionFailedListener(mGoogleApiFailed)
                    .addApiIfAvailable(LocationServices.API)
                    .build();
        }
    }

    private void askLocationUpdates() {
        // The client may have been disconnected or cleared before this runs, in which case nothing
        // is requested.
        if(mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            instanceLocReqIfNeeded();
            registerLocationUpdates();
            dispatchLastLocation();
        }
    }

    private void dispatchLastLocation() {
        // Replays the provider's cached fix through the listener so observers get a location at
        // once instead of waiting for the first interval. It is skipped when the provider has no
        // fix.
        Location last = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
        if(last != null) {
            mLocationListener.onLocationChanged(last);
        }
    }

    private void instanceLocReqIfNeeded() {
        if(mLocationRequest == null) {
            mLocationRequest = LocationRequest.create()
                    .setSmallestDisplacement(50f) // minimum 50 meters to consider update
                    .setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY) // minimum balanced
                    .setFastestInterval(60 * 1000) // receive updates at most every 1 minute
                    .setInterval(5 * 60 * 1000); // receive updates every 5 minute
        }
    }

    private void registerLocationUpdates() {
        // Registers the same listener that disconnect removes, so each fix passes through caching
        // and notification.
        LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest,
                mLocationListener);
    }
}
