/*
 * Base activity that ties a GpsPermissionDelegate to its own lifecycle by forwarding create,
 * resume and pause to it. Permission results with request code 66 go to the delegate, and all
 * other codes go to the superclass. Subclasses get the permission flow without extra code, and can
 * query the delegate through getPermissionDelegate.
 */
package it.seat.pg.wear.location.ui;

import android.os.Bundle;

import it.seat.pg.wear.location.model.GpsPermissionDelegate;
import it.seat.pg.wear.ui.PgWearActivity;

public abstract class WithGpsActivity extends PgWearActivity {

	private final GpsPermissionDelegate mLocationPermissionDelegate = new GpsPermissionDelegate();

	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );

		mLocationPermissionDelegate.create( this );
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		mLocationPermissionDelegate.resume( this );
	}

	@Override
	protected void onPause()
	{
		super.onPause();

		mLocationPermissionDelegate.pause( this );
	}

	@Override
	public void onRequestPermissionsResult( int requestCode, String[] permissions, int[] grantResults )
	{
		if( requestCode == 66 ) {
			mLocationPermissionDelegate.onRequestPermissionResult( this, requestCode, permissions, grantResults );
		}
		else {
			super.onRequestPermissionsResult( requestCode, permissions, grantResults );
		}
	}

	/**
	 * @return Intance of permission delegate.
	 */
	public GpsPermissionDelegate getPermissionDelegate()
	{
		return mLocationPermissionDelegate;
	}
}
