package it.seat.mobile.audiweb;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.nielsen.app.sdk.AppLaunchMeasurementManager;
import com.nielsen.app.sdk.AppSdk;
import com.nielsen.app.sdk.IAppNotifier;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton wrapper around the Nielsen AppSdk: it builds the configuration from string resources,
 * reports app metadata, and tracks foreground/background changes.
 */
public class Audiweb implements IAppNotifier {

    private static final Audiweb instance = new Audiweb();

    private String mOptOutUrl;
    private AppSdk mAppSdk;

    private Audiweb() {}

    public static Audiweb getInstance() {
        return instance;
    }

    public void appIntializeAppSdk(Application app) {
        JSONObject sdkConfig = initalizeSdk(app);
        // Metadata is loaded only when the configuration could be built and the SDK object exists.
        if (null == sdkConfig || null == mAppSdk)
            return;
        loadAppMetadata(sdkConfig);

    }

    /**
     * This API reports metadata about the application currently in focus.
     */
    private void loadAppMetadata(JSONObject sdkConfig) {

        try {

            /**
             * Prepare the JSONObject appInfo with the following keys in lowercase
             * type = static
             * section = the configured app id
             * segA, segB, segC = empty
             */
            JSONObject appInfo = new JSONObject()
                    .put("type", "static")
                    .put("section", sdkConfig.getString("appid"))
                    .put("segA", "")
                    .put("segB", "")
                    .put("segC", "");
            /* Pass the appInfo JSONObject created in the above step and call the loadMetadata API.*/
             mAppSdk.loadMetadata(appInfo);
        }catch(JSONException e) {
            Log.e("Audiweb", " JSON exception has occured while creating the loadMetadata JSON : " + e);
        }
    }

    private JSONObject initalizeSdk(Application app) {
        JSONObject initJson;

        // This runs on every call, so calling the method twice registers a second lifecycle
        // counter.
        registerActivityLifecycleCallbacks(app);

        try {
            initJson = getConfig(app);
        } catch (Exception e) {
            Log.w("Audiweb", "Couldn't prepare JSONObject for config: " + e.getMessage(), e);
            return null;
        }

        //Create the AppSdk only once
        if(null == mAppSdk ) {
            mAppSdk = new AppSdk(
                    app,
                    initJson,
                    this); //callback passes reference to the object implementing IAppNotifier interface
        }
        if(null != mAppSdk) {
            // An SDK that is not valid makes the method return null, so no metadata is loaded.
            if(true != mAppSdk.isValid()) {
                Log.e("Audiweb", "It failed in creating the App SDK framework");
                initJson = null;
            }
        }
        return initJson;
    }

    /**
     * @return Config JSONObject required by App SDK constructor
     * @throws JSONException
     * @throws NullPointerException if appid or sfcode is not configured
     */
    private JSONObject getConfig(Application app) throws JSONException, NullPointerException {

        String appName = getApplicationName(app);
        String appId = app.getString(R.string.audiweb_appid);
        // The result is discarded; the call only fails if the resource is missing.
        app.getString(R.string.audiweb_videocensusid);
        String nol_devdebug = app.getString(R.string.audiweb_nol_devdebug);
        String sfCode = app.getString(R.string.audiweb_sfcode);
        String appVersion = getVersion(app);

        assertNotEmpty(appId, "appid should be configured");
        assertNotEmpty(sfCode, "sfCode should be configured");

        return new JSONObject()
                .put("appid", appId)
                .put("appname", appName)
                .put("appversion", appVersion)
                .put("sfcode", sfCode)
                .put("nol_devdebug", nol_devdebug);
    }

    /**
     * Utility method to assert string is not empty
     *
     * @param s      string to assert
     * @param errMsg if it fails, throw an exception with this message
     * @throws NullPointerException If string is null or empty
     */
    private void assertNotEmpty(String s, String errMsg) throws NullPointerException {

        // Whitespace-only values count as empty, so "  " is rejected as well.
        if (s == null || s.trim().equals("")) {
            throw new NullPointerException(errMsg);
        }
    }

    @Override
    public void onAppSdkEvent(long timestamp, int code, String description) {

        String codeString = ">>>>CALLBACK<<<<"
                + "Timestamp(" + String.valueOf(timestamp) + ") "
                + "Code(" + String.valueOf(code) + ") "
                + "Description(" + description + ")";
        Log.i("AppSdk", codeString);

        // Code 2001: cache the opt-out URL the first time it is reported
        if (null != mAppSdk && code == 2001) {
            if (mOptOutUrl == null || mOptOutUrl.isEmpty()) {
                mOptOutUrl = mAppSdk.userOptOutURLString(); // This URL can be prompted to the user as opt-out option
            }
        }

    }

    private static String getVersion(Application app) {
        String playerVer = "";
        PackageManager pm = app.getPackageManager();
        PackageInfo pi;
        try {
            pi = pm.getPackageInfo(app.getPackageName(), 0);
            if (pi != null) {
                // Joins versionName and versionCode, e.g. "2.3" and 45 give "2.3.45"; stays "" if
                // the package is not found.
                playerVer = pi.versionName + "." + Integer.toString(pi.versionCode);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return playerVer;
    }

    /**
     * An utility method to get the Application Name
     *
     * @param context Application context
     * @return Application Name
     */
    public static String getApplicationName(Application context) {

        ApplicationInfo applicationInfo = context.getApplicationInfo();
        int stringId = applicationInfo.labelRes;
        // labelRes 0 means the label is stored as literal text instead of a resource.
        return stringId == 0 ? applicationInfo.nonLocalizedLabel.toString() : context.getString(stringId);
    }

    /**
     * Reports foreground/background transitions of the app to the SDK
     * by counting started activities.
     */
    @SuppressLint("ObsoleteSdkInt")
    private void registerActivityLifecycleCallbacks(Application application) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {

            application.registerActivityLifecycleCallbacks(
                    new Application.ActivityLifecycleCallbacks() {
                        private int startedCount = 0;

                        @Override
                        public void onActivityCreated(Activity activity, Bundle bundle) {
                        }

                        @Override
                        public void onActivityStarted(Activity activity) {
                            // Only the first started activity reports the foreground, so moving
                            // between activities is not counted.
                            if (0 == startedCount) {
                                AppLaunchMeasurementManager.appInForeground(activity.getApplicationContext());
                                startedCount++;
                            } else if (startedCount > 0) {
                                startedCount++;
                            }
                        }

                        @Override
                        public void onActivityResumed(Activity activity) {
                        }

                        @Override
                        public void onActivityPaused(Activity activity) {
                        }

                        @Override
                        public void onActivityStopped(Activity activity) {
                            startedCount--;
                            // When the count drops back to 0, the last visible activity has
                            // stopped and the app is reported as in the background.
                            if (0 == startedCount) {
                                AppLaunchMeasurementManager.appInBackground(activity.getApplicationContext());
                            }
                        }

                        @Override
                        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
                        }

                        @Override
                        public void onActivityDestroyed(Activity activity) {
                        }
                    }
            );
        } else
            Log.w("NielsenAPPSDK", "Cannot detect background/foreground states automatically as the android version is below ICS(API Level 14)");
    }



} // classe
