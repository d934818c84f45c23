/*
 * Shows a waiting screen and, once the GpsPermissionDelegate reports permission, subscribes to the
 * shared WearLocationManager and arms a one-shot timeout on the main looper. Whichever comes first
 * wins. If a Location reaches update(), the activity unsubscribes, disconnects the manager and
 * finishes with that fix. If the timeout fires first, it opens the error screen. Observation is
 * removed in onPause and added again in onResume, while the pending timeout is removed only in
 * onDestroy.
 */
package it.seat.pg.wear.location.ui;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;

import com.lorrinor.paginegialle.dream.R;

import it.seat.pg.wear.location.model.GpsPermissionDelegate;
import it.seat.pg.wear.location.model.WearLocationManager;
import it.seat.pg.wear.ui.PgWearActivity;
import it.seat.pg.wear.utils.IntentUtils;

import java.util.Observable;
import java.util.Observer;

/**
 * Waits for the first location fix and returns it as RESULT_OK under the extra
 * "WaitingLocationActivity.location"; after 10 seconds without one it shows an error screen
 * instead.
 */
public class WaitingLocationActivity extends PgWearActivity implements ActivityCompat.OnRequestPermissionsResultCallback, Observer {

	/**
	 * Receives every lifecycle step and permission result, so it can run the GPS permission flow
	 * for this activity.
	 */
	private final GpsPermissionDelegate mLocationPermissionDelegate = new GpsPermissionDelegate();

	private Handler mHandler;
	private Runnable mTimeoutRunnable;

	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );

		setContentView( R.layout.activity_waiting_location );

		mLocationPermissionDelegate.create( this );

		mHandler = new Handler( Looper.getMainLooper() );
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		mLocationPermissionDelegate.resume( this );

		if( mLocationPermissionDelegate.hasPermissions() ) {
			WearLocationManager.getInstance().addObserver( this );
			// The null guard in checkStartTimer keeps later resumes from re-arming the timer, so
			// the 10 seconds run from the first resume that had permission, even across pauses.
			checkStartTimer();
		}
	}

	private void checkStartTimer()
	{
		if( mTimeoutRunnable == null ) {
			// predefined timeout.
			mTimeoutRunnable = new Runnable() {
				public void run()
				{
					onTimeout();
				}
			};

			// 10000 ms, so ten seconds.
			mHandler.postDelayed( mTimeoutRunnable, 10000L );
		}
	}

	@Override
	protected void onPause()
	{
		super.onPause();

		WearLocationManager.getInstance().deleteObserver( this );

		mLocationPermissionDelegate.pause( this );
	}

	@Override
	protected void onDestroy()
	{
		// ensure to null ref.
		if( mTimeoutRunnable != null ) {
			// Without this removal, onTimeout could still run after the activity is destroyed.
			mHandler.removeCallbacks( mTimeoutRunnable );
			mTimeoutRunnable = null;
		}

		super.onDestroy();
	}

	/**
	 * Notify the user about a timeout.
	 */
	private void onTimeout()
	{
		// If a location has already finished the activity, the timeout does nothing.
		if( !this.isFinishing() ) {
			IntentUtils.startErrorScreen( this, getString( it.seat.mobile.pg.shared.R.string.location_boh ) );
			finish();
		}
	}

	@Override
	public void onRequestPermissionsResult( int requestCode, String[] permissions, int[] grantResults )
	{
		// Only request code 66 goes to the delegate; any other code falls through to the
		// superclass.
		if( requestCode == 66 ) {
			mLocationPermissionDelegate.onRequestPermissionResult( this, requestCode, permissions, grantResults );
		}
		else {
			super.onRequestPermissionsResult( requestCode, permissions, grantResults );
		}
	}

	@Override
	public void update( Observable o, Object arg )
	{
		// Notifications that carry no Location, such as a null argument, are ignored.
		if( !isFinishing() && arg != null && Location.class.isAssignableFrom( arg.getClass() ) ) {
			// stop scanner
			WearLocationManager.getInstance().deleteObserver( this );
			WearLocationManager.getInstance().disconnect();

			Bundle resBundle = new Bundle();
			// The key evaluates to "WaitingLocationActivity.location"; the caller must read the
			// result with that same key.
			resBundle.putParcelable( WaitingLocationActivity.class.getSimpleName() + ".location", (Location)arg );

			Intent resIntent = new Intent();
			resIntent.putExtras( resBundle );

			setResult( RESULT_OK, resIntent );

			finish();
		}
	}

	@Override
	public void onBackPressed()
	{
		// No result is set on this path, so the caller gets the default RESULT_CANCELED.
		ActivityCompat.finishAfterTransition( this );
	}
}
