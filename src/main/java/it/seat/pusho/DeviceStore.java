/*
 * Persists the registered device, the app key and the app id in the default shared preferences
 * under fixed keys, so they survive from one service run to the next; each loader returns null
 * when its key was never written.
 */
package it.seat.pusho;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import it.seat.pusho.model.Device;

class DeviceStore {

    static Device loadStoredDevice(Context context) {
        String deviceJson = PreferenceManager.getDefaultSharedPreferences(context).getString("PROP_PUSHO_DEVICE", null);
        // The device is kept as JSON and rebuilt by Device.fromJson on each load.
        return deviceJson != null ? Device.fromJson(deviceJson) : null;
    }

    /**
     * apply() updates the in-memory preferences at once and writes to disk in the background, so a
     * load right after this call already sees the new value.
     */
    static void storDevice(Context context, Device device) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("PROP_PUSHO_DEVICE", Device.toJson(device));
        editor.apply();
    }

    static void storeAppKey(Context context, String appKey) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("PROP_PUSHO_APP_KEY", appKey);
        editor.apply();
    }

    static String loadAppKey(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("PROP_PUSHO_APP_KEY", null);
    }

    static void storeAppId(Context context, String appId) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("PROP_PUSHO_APP_ID", appId);
        editor.apply();
    }

    static String loadAppId(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("PROP_PUSHO_APP_ID", null);
    }
}
