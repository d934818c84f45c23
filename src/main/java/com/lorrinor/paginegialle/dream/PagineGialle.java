package com.lorrinor.paginegialle.dream;

import com.lorrinor.paginegialle.dream.utils.AnalyticsManager;
import com.lorrinor.paginegialle.dream.utils.HttpUtils;

import it.seat.mobile.pg.shared.Constants;
import it.seat.pusho.Pusho;
import it.evrelio.core.CoreApplication;
import it.evrelio.core.service.Config;
import it.evrelio.core.utils.Ln;

/**
 * Application entry point; onCreate sets up logging, analytics, the crash handler, the HTTP cache,
 * config and push before any activity runs.
 */
public class PagineGialle extends CoreApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        Ln.init(this);

        AnalyticsManager.getInstance().start(this);

        /**
         * Set up a default handler that resets the app start count on uncaught exceptions.
         */
        setupDefaultExcHandler();

        /**
         * Enable HTTP response cache
         */
        HttpUtils.installHttpCache(getApplicationContext());

        initConfig();

        Pusho.start(this);

    }

    /**
     * It would be called when there is an uncaught exception.
     */
    private void setupDefaultExcHandler() {
        final Thread.UncaughtExceptionHandler defaultUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        // Chains to the handler that was installed before, so the platform's normal crash handling
        // still runs after the counters are reset.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread paramThread, Throwable paramThrowable) {
                resetAppCountStart();
                // The previous handler may be absent; in that case only the reset happens.
                if (defaultUncaughtExceptionHandler != null)
                    defaultUncaughtExceptionHandler.uncaughtException(paramThread, paramThrowable);
            }
        });
    }

    /**
     * Clears the open and search counters only when the rate-app flag is set, so a crash restarts
     * the count toward the rate dialog.
     */
    void resetAppCountStart() {
        Config config = Config.getInstance();
        if (config.getBoolean("it.evrelio.mobile.rateapp")) {
            config.set("it.evrelio.mobile.opencount", 0);
            config.set("it.evrelio.mobile.searchcount", 0);
        }
    }

    /**
     * Initializes configuration and counts app starts used by the RateApp dialogue.
     */
    private void initConfig() {

        // Runs before the custom config is applied and the start count is bumped, so a refresh on
        // upgrade cannot wipe the new count.
        updateVersionCode();
        Constants.applyCustomConfig("5.4.5");

        //usage count is increased only while application is opened.
        updateAppStartCount(Config.getInstance());
    }

    /**
     * Gets current app version code and sets in config.
     * It also refreshes config data, if this is an upgrade.
     *
     * @return Returns true if there was no previous version code or the current one is higher.
     * i.e. this is a fresh install or upgrade.
     */
    private boolean updateVersionCode() {
        // Stores the build's version code and refreshes config on an upgrade. For example, a
        // stored 251 against 252 refreshes, while a stored 252 does not.
        Config config = Config.getInstance();
        boolean freshInstallOrUpgrade = false;
        final int versionCode = 252;

        final int prevCode = config.getInt("it.evrelio.mobile.lastVersionCode");

        // A stored value of 0 means no version code was ever saved. That is either a fresh install
        // or an upgrade from a build that did not store it.
        if (prevCode == 0)  //first time
        {
            //first time tutorial key is used to find out if existing user is upgrading
            String key = "it.evrelio.mobile.apptutorialdone";
            String value = config.get(key, (String) null);
            // A saved tutorial key shows an existing user, so config is refreshed as for an
            // upgrade.
            if (value != null)
                Config.refresh();
            freshInstallOrUpgrade = true;
        } else if (versionCode > prevCode) {
            //app is upgraded
            Config.refresh();
            freshInstallOrUpgrade = true;
        }

        // Written on every start, so the next launch compares against this build.
        config.set("it.evrelio.mobile.lastVersionCode", versionCode);

        return freshInstallOrUpgrade;
    }

    /**
     * Adds one to the open count on each app start; for example, 3 becomes 4.
     */
    private void updateAppStartCount(Config config) {
        int prevAppStartCount = config.get("it.evrelio.mobile.opencount", 0);
        int newAppStartCount = prevAppStartCount + 1;
        config.set("it.evrelio.mobile.opencount", newAppStartCount);

        // The result is never used outside this method.
        boolean showRateAppDialog = config.getBoolean("showDialog");
        if (!showRateAppDialog) {
            showRateAppDialog = config.getBoolean("showDialog");
        }
    }
}
