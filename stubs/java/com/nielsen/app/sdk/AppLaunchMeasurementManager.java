// Stand-in for the Nielsen app SDK, for local runs and tests: not the real SDK. Records nothing.
package com.nielsen.app.sdk;

import android.content.Context;

public final class AppLaunchMeasurementManager {
    private AppLaunchMeasurementManager() {
    }

    public static void appInForeground(Context context) {
    }

    public static void appInBackground(Context context) {
    }
}
