/*
 * Sets up the Nielsen AppSdk when the process starts and sends one fixed static-content metadata
 * record to it. The class registers itself for activity lifecycle events in onCreate, and only the
 * resume callback has any logic. The metadata and its sent-flag are static, so they live as long
 * as the process. The SDK instance is built per Application from resource strings.
 */
package com.lorrinor.paginegialle.dream;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import com.nielsen.app.sdk.AppSdk;

import org.json.JSONException;
import org.json.JSONObject;

public class MainTWAApplication extends Application implements Application.ActivityLifecycleCallbacks {
    private static final String TAG = "MainTWAApplication";
    /**
     * Built once in the static initializer and stays null if building it throws JSONException.
     */
    private static JSONObject staticNielsenMetadata;
    // whether the static metadata has already been sent in this process.
    private static boolean staticNielsenMetadataProcessed;
    // the reference to the Appsdk instance.
    private AppSdk mAppSdk;

    public static final String APPID = "appid";
    // This is the JSON key looked up by the SDK
    public static final String SFCODE = "sfcode";

    public static final String NOL_DEV_DEBUG = "nol_devDebug";

    static {

        // metadata for the static version of APP
        try {
            staticNielsenMetadata =
                    new JSONObject()
                            .put("type", "static")
                            .put("section", "Home_PagineGialle_Android")
                            .put("assetid", "pg-twa");
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Registered before the SDK is built; the null check in onActivityResumed covers a resume
        // that finds no instance.
        registerActivityLifecycleCallbacks(this);

        // create the appsdk instance
        try {
            JSONObject appSdkConfig = new JSONObject()
                    .put(APPID, getResources().getString(R.string.nielsen_appid))
                    .put(SFCODE, getResources().getString(R.string.nielsen_sfcode))
                    .put(NOL_DEV_DEBUG, getResources().getString(R.string.nielsen_nol_devDebug));
            Log.d(TAG, appSdkConfig.toString());

            mAppSdk = new AppSdk(getApplicationContext(), appSdkConfig, null);

            // An invalid instance is still kept, and onActivityResumed's isValid check then holds
            // the metadata back.
            if (!mAppSdk.isValid()) {
                Log.w(TAG, "Nielsen Appsdk instance is invalid");
            }
        } catch (JSONException e) {
            Log.e(TAG, "Couldn't prepare JSONObject for appSdkConfig", e);
        }
    }

    /**
     * Required by ActivityLifecycleCallbacks; this and the other empty callbacks do nothing.
     */
    @Override
    public void onActivityCreated(Activity activity,
                                  Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        Log.d(TAG, "Activity " + activity.getLocalClassName() + " resumed, nielsenStaticMetadataProcessed = " + staticNielsenMetadataProcessed);
        // The static metadata is sent once per process, from whichever activity resumes first
        // while the appSdk is valid.

        if (staticNielsenMetadataProcessed) return;

        // mAppSdk stays null when building the config in onCreate threw.
        if (mAppSdk == null || !mAppSdk.isValid()) {
            return;
        }

        mAppSdk.loadMetadata(staticNielsenMetadata);
        // Set only after loadMetadata is called, so a resume that finds the SDK missing or invalid
        // leaves it false and a later resume tries again.
        staticNielsenMetadataProcessed = true;
    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity,
                                            Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }
}
