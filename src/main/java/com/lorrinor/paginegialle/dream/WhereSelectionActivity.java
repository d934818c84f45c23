/*
 * Hosts the where-selection fragment as a screen started for a result. The caller builds the start
 * intent with newIntent, and the fragment reports its choice through onTargetSelected. The
 * activity then returns that target under the same extra key and closes. Back presses and the
 * fragment's activity results go to the fragment first.
 */
package com.lorrinor.paginegialle.dream;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.lorrinor.paginegialle.dream.fragment.geo.WhereSelectionFragment;
import com.lorrinor.paginegialle.dream.model.geo.GeoTarget;

/**
 * An {@link Activity} that manages {@link WhereSelectionFragment} and can be called to return a
 * GeoTarget
 * 
 */
public class WhereSelectionActivity extends AppCompatActivity implements OnTargetSelected {

	private WhereSelectionFragment mFragment;

	public static Intent newIntent(Activity parentActivity, GeoTarget prevTarget, boolean selectOnlyPosition) {
		Intent intent = new Intent(parentActivity, WhereSelectionActivity.class);
		intent.putExtra("WhereSelectionActivity.geo", prevTarget);
		intent.putExtra("WhereSelectionActivity.positionmode", selectOnlyPosition);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PGActivity.disableRotationIfNeeded(this);
		// Only a fresh start adds the fragment; after recreation the fragment manager has already
		// restored it, so it is looked up by its container instead of being added twice.
		if(savedInstanceState == null) {
			mFragment = WhereSelectionFragment.newInstance(getIntent().getExtras(), false);
			getSupportFragmentManager().beginTransaction().add(android.R.id.content, mFragment).commit();
		} else {
			mFragment = (WhereSelectionFragment)getSupportFragmentManager().findFragmentById(android.R.id.content);
		}
	}

	@Override
	public void onTargetSelected(GeoTarget selectedGeoLocation) {
		// A geoMode of zero counts as no selection, so the caller sees a cancellation with no
		// data; either way the screen closes.
		if (selectedGeoLocation.geoMode != 0) {
			Intent resultIntent = getResultIntent(selectedGeoLocation);
			setResult(Activity.RESULT_OK, resultIntent);
		} else {
			setResult(Activity.RESULT_CANCELED);
		}
		finish();
	}

	public static Intent getResultIntent(GeoTarget sel) {
		Intent resultIntent = new Intent();
		// Uses the same key as newIntent, so the caller reads the returned target with the key it
		// used to pass the previous one.
		resultIntent.putExtra("WhereSelectionActivity.geo", sel);
		return resultIntent;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// forward only the fragment's own request code
		if(requestCode == 66) {
			mFragment.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onBackPressed() {
		// When the fragment reports the press as handled, the activity stays open.
		if(mFragment != null && !mFragment.onBackPressed()) {
			super.onBackPressed();
		}
	}
}
