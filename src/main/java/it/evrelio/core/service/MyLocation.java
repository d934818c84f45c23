/*
 * Keeps one app-wide tracker of the device position and turns fused location fixes into geocoded
 * positions that it pushes to observers. buildGoogleApiClient must run before connect, disconnect
 * or addObserver, since each of them uses the client. Adding an observer switches tracking on.
 * Once the client is connected, updates are requested and each fix goes through searchGeoCode as a
 * "reversegeocode" request. onTaskCompleted then builds a Position from the first result and
 * notifies observers. mGeoMode is the shared state that onConnected re-applies, so tracking asked
 * for before the connection finishes starts when it does.
 */
package it.evrelio.core.service;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresPermission;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import it.evrelio.core.CoreApplication;
import it.evrelio.core.model.Position;
import it.evrelio.core.task.BackgroundParseMwrapper;
import it.evrelio.core.task.GenericTaskListener;
import it.evrelio.core.utils.Utils;
import it.evrelio.mobile.core.model.FullResult;
import it.evrelio.mobile.core.model.Request;
import it.evrelio.mobile.core.model.Response;

import java.util.Observable;
import java.util.Observer;

public class MyLocation extends Observable
        implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
        LocationListener, GenericTaskListener<Response>
{
    private static MyLocation singleton = null;
    protected GoogleApiClient mGoogleApiClient;
    protected Location mLastLocation;
    private LocationRequest mLocationRequest;
    private Position mPosition = null;
    /**
     * Non-null while a reverse-geocode request is in flight; it blocks new requests and is cleared
     * when the task completes or fails.
     */
    private BackgroundParseMwrapper mGeoServer;
    // 1 = track current location, any other value = no tracking
    private int mGeoMode = 1;

    private MyLocation()
    {
    }


    /**
     * Creates the instance on the first call and returns the same one afterwards, so the client
     * and cached position live on it for the whole process.
     */
    public static MyLocation getInstance()
    {
        if(singleton == null)
            singleton = new MyLocation();
        return singleton;
    }

    public void connect()
    {
        mGoogleApiClient.connect();
    }

    /**
     * Stops location updates before disconnecting; when the client is not connected, nothing is
     * done.
     */
    public void disconnect()
    {
        if(mGoogleApiClient.isConnected())
        {
            LocationServices.FusedLocationApi.removeLocationUpdates(
                    mGoogleApiClient, this);
            mGoogleApiClient.disconnect();
        }
    }

    /**
     * True when either the GPS or the network provider is on, read from the system
     * LocationManager; it does not need the Google client.
     */
    public static boolean isEnabled()
    {
        LocationManager locationManager = (LocationManager) CoreApplication.getContext().getSystemService(Context.LOCATION_SERVICE);
        boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        return (isGPSEnabled || isNetworkEnabled);
    }

    /**
     * Built lazily and dropped in setGeoModeNone, so a fresh request is created each time tracking
     * is switched back on. Updates arrive at most once a minute, nominally every five minutes, and
     * only after the device moves at least 50 m.
     */
    private void instanceLocReqIfNeeded()
    {
        if(mLocationRequest == null)
        {
            mLocationRequest = LocationRequest.create()             // Create the LocationRequest object
                                    .setSmallestDisplacement(50.0F)
                                    .setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY)
                                    .setFastestInterval(1 * 60 * 1000)      // 1 minute, in milliseconds
                                    .setInterval(5 * 60 * 1000);            // 5 minutes, in milliseconds
        }
    }

    /**
     * Builds a GoogleApiClient. Uses the addApi() method to request the LocationServices API.
     */
    public synchronized void buildGoogleApiClient()
    {
        // Rebuilds the client when none exists or when its context differs from the current
        // application context, registering this object for connection callbacks; a matching client
        // is kept as is.
        if( mGoogleApiClient == null ||
            mGoogleApiClient.getContext() == null ||
            !mGoogleApiClient.getContext().equals( CoreApplication.getContext() ) )
            mGoogleApiClient = new GoogleApiClient.Builder( CoreApplication.getContext() )
                    .addConnectionCallbacks( this )
                    .addOnConnectionFailedListener( this )
                    .addApi( LocationServices.API )
                    .build();
    }




    /**
     * Re-applies the stored mode, which registers updates if tracking was requested while the
     * client was still connecting.
     */
    @Override
    public void onConnected( @Nullable Bundle connectionHint )
    {
        setGeoMode( mGeoMode );
    }

    @Override
    public void onConnectionFailed( ConnectionResult result )
    {
    }

    /**
     * Reconnects straight away; onConnected then registers updates again.
     */
    @Override
    public void onConnectionSuspended( int cause )
    {
        mGoogleApiClient.connect();
    }

    /**
     * Both coordinates come from the geocoded position, not the raw fix, and are null until a
     * position has been set.
     */
    public Float getLongitude()
    {
        return mPosition != null ? mPosition.getLongitude() : null;
    }

    public Float getLatitude()
    {
        return mPosition != null ? mPosition.getLatitude() : null;
    }

    /**
     * Raw last fix from the provider, which may be newer than the geocoded position.
     */
    public Location getLocation()
    {
        return (mLastLocation != null)? mLastLocation : null;
    }


    @Override
    public void onLocationChanged( Location location )
    {
        mLastLocation = location;
        searchGeoCode();
    }

    /**
     * Sends the coordinates as decimal strings built from the doubles. When process returns null
     * the field is reset, so the next fix can try again; otherwise this object listens for the
     * result.
     */
    private void searchGeoCode()
    {
        if(mGeoServer == null && mLastLocation != null)
        {
            Request request = new Request("reversegeocode");
            request.setParam("lon", mLastLocation.getLongitude()+"");
            request.setParam("lat", mLastLocation.getLatitude()+"");
            mGeoServer = new BackgroundParseMwrapper( Response.class );
            boolean res = mGeoServer.process(request) != null;
            if(res)
                mGeoServer.addListener( this );
            else
                mGeoServer = null;
        }
    }

    /**
     * Positions without an address are ignored and observers are not told, unlike onTaskCompleted,
     * which stores any non-null first result.
     */
    public void setPosition(Position pos)
    {
        if(pos != null && pos.hasAddress())
        {
            mPosition = pos;
            setChanged();
            notifyObservers( mPosition );
        }
    }

    public Position getPosition()
    {
        return mPosition;
    }

    /**
     * Mode 1 turns tracking on; any other value, e.g. 0, removes updates.
     */
    private void setGeoMode(int mode)
    {
        mGeoMode = mode;
        switch (mode)
        {
            case 1:
                setGeoModeCurrLoc();
                break;
            default:
                setGeoModeNone();
                break;
        }
    }

    /**
     * Only fine location permission is checked. Without it, or while the client is not connected,
     * nothing happens now, and onConnected applies the mode again later.
     */
    private void setGeoModeCurrLoc()
    {
        if(    Utils.selfPermissionGranted( CoreApplication.getContext(), Manifest.permission.ACCESS_FINE_LOCATION )  )
        {
            //permissions granted
            if(mGoogleApiClient.isConnected())
                onPermissionsOk();
        }
    }

    /**
     * Besides registering updates, the last known fix is fed in at once, so observers need not
     * wait for the first update. This happens only when that fix lies more than 50 m from the
     * current position.
     */
    private void onPermissionsOk()
    {
        instanceLocReqIfNeeded();
        registerLocationUpdates();
        Location location = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
        if( location != null && isLocationChanged( location ) )
            onLocationChanged(location);
    }

    @RequiresPermission(anyOf = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION})
    private void registerLocationUpdates()
    {
        LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
    }

    /**
     * Copies the new fix to reuse its provider, moves the copy to the stored coordinates and
     * measures the gap. E.g. a stored position 30 m from the fix gives false, so no new geocode
     * runs, while 80 m gives true. With no stored position the answer is always true.
     */
    private boolean isLocationChanged(Location  location)
    {
        boolean res = true;
        if(mPosition != null)
        {
            Location  oldLoc = new Location(location);
            oldLoc.setLatitude( mPosition.getLatitude() );
            oldLoc.setLongitude( mPosition.getLongitude() );
            res = oldLoc.distanceTo( location ) > 50.0F;
        }
        return res;
    }

    /**
     * Dropping mLocationRequest marks tracking as off; with the client disconnected, nothing is
     * removed or reset.
     */
    private void setGeoModeNone()
    {
        if(mGoogleApiClient.isConnected())
        {
            if(mLocationRequest != null)
            {
                LocationServices.FusedLocationApi.removeLocationUpdates(
                        mGoogleApiClient, this);
                mLocationRequest = null;
            }
        }
    }

    /**
     * Tracking is switched on first, and a new observer gets the cached position at once instead
     * of waiting for the next geocode.
     */
    @Override
    public void addObserver( Observer observer )
    {
        setGeoMode( 1 );
        super.addObserver( observer );
        if(mPosition != null)
            observer.update(this, mPosition );
    }

    @Override
    public synchronized void deleteObserver( Observer observer )
    {
        // The count is read before the observer is removed, so mode 0 is chosen only when no
        // observers were registered at the time of the call.
        setGeoMode(countObservers() == 0 ? 0 : 1 );
        super.deleteObserver( observer );
    }

    @Override
    public synchronized void deleteObservers()
    {
        // Stops updates before clearing every observer.
        setGeoMode( 0 );
        super.deleteObservers();
    }

    @Override
    public void onTaskCompleted( Request request, Response response )
    {
        // Cleared first, so the next fix can start a new request whatever the response holds.
        mGeoServer = null;
        // Only the first result is used; a missing or empty result list is ignored.
        if(response.getResults() == null || response.getResults().isEmpty())
            return;
        FullResult feature = response.getResults().get(0);
        if(feature != null)
        {
            mPosition = new Position(feature);
            setChanged();
            notifyObservers( mPosition );
        }
    }

    @Override
    public void onTaskFailed( Request request )
    {
        // Clearing the guard lets the next location change retry.
        mGeoServer = null;
    }
}
