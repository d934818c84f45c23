package com.lorrinor.paginegialle.dream.utils;

import android.app.Activity;
import android.app.Application;

import it.evrelio.core.utils.Ln;
import it.evrelio.mobile.core.model.FullResult;
import it.seat.mobile.audiweb.Audiweb;

/**
 * The app's analytics front: it starts the audience measurement (Audiweb, which follows the
 * foreground time itself) and logs the screens entered and left, the app starts and the calls to
 * listings.
 */
public class AnalyticsManager {

    private static final String TAG = "AnalyticsManager";
    /**
     * Created eagerly when the class loads, so getInstance needs no locking.
     */
    private static final AnalyticsManager instance = new AnalyticsManager();

    private AnalyticsManager() {
    }

    public static AnalyticsManager getInstance() {
        return instance;
    }

    public void start(Application app) {
        // Audiweb is initialised with the Application, and from then on it follows the foreground
        // time itself.
        Audiweb.getInstance().appIntializeAppSdk(app);
    }

    public void onEnterForeground(Activity activity, String screenName) {
        // Only logs. The audience measurement takes nothing from here.
        Ln.d(TAG, "screen " + screenName);
    }

    public void onExitForeground(Activity activity, String screenName) {
        Ln.d(TAG, "leaving " + screenName);
    }

    public void trackStart() {
        Ln.d(TAG, "start");
    }

    public void traceCall(FullResult detail) {
        // detail must not be null.
        Ln.d(TAG, "call " + detail.getId());
    }
}
