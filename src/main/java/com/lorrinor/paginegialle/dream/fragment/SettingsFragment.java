/*
 * Extends the base settings screen so that changing pref_user_call enables or disables the
 * CallDetectBroadcastReceiver component to match the new value.
 */
package com.lorrinor.paginegialle.dream.fragment;

import android.content.SharedPreferences;

import it.seat.mobile.pg.callManager.CallDetectBroadcastReceiver;
import it.seat.mobile.pg.settings.BaseSettingsFragment;
import it.seat.mobile.pg.settings.SettingsManager;

public class SettingsFragment extends BaseSettingsFragment {


	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		super.onSharedPreferenceChanged(sharedPreferences, key);
		// The base class handles all other keys, and a missing value reads as false.
		if ("pref_user_call".equals(key)) {
			boolean newValue = sharedPreferences.getBoolean("pref_user_call", false);
			SettingsManager.enableCallerIdBrReceiver(getContext(), CallDetectBroadcastReceiver.class, newValue);
		}
	}
}
