/*
 * Robolectric tests of how the application's onCreate changes the shared Config on each start: it
 * counts opens, stores a version code, and resets settings to their defaults only on an upgrade.
 * Each test calls onCreate again on the same application instance, so Config values carry over
 * from one start to the next.
 */
package com.lorrinor.paginegialle.dream;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import it.evrelio.core.service.Config;

@RunWith(RobolectricTestRunner.class)
public class PagineGialleTest {

    private static final String HOST = "http.shinystat.host";

    private void start() {
        ((PagineGialle) RuntimeEnvironment.getApplication()).onCreate();
    }

    @Test
    public void countsEachStart() {
        Config config = Config.getInstance();
        // Robolectric already ran onCreate once when it built the application, so the count reads
        // 1 before the first explicit start.
        assertEquals(1, config.get("it.evrelio.mobile.opencount", 0));
        start();
        assertEquals(2, config.get("it.evrelio.mobile.opencount", 0));
        assertEquals(252, config.getInt("it.evrelio.mobile.lastVersionCode"));
    }

    @Test
    public void refreshesTheSettingsOnAnUpgradeOnly() {
        Config config = Config.getInstance();
        config.set(HOST, "changed");
        start();
        assertEquals("same version keeps the settings", "changed", config.get(HOST));

        // A stored code below the current 252 marks an upgrade, so the next start brings the host
        // back to its default.
        config.set("it.evrelio.mobile.lastVersionCode", 251);
        start();
        assertEquals("127.0.0.1", config.get(HOST));

        config.set(HOST, "changed");
        config.set("it.evrelio.mobile.lastVersionCode", 0);
        start();
        assertEquals("a fresh install keeps the settings", "changed", config.get(HOST));

        // Code 0 alone counts as a fresh install, but code 0 with the tutorial flag set counts as
        // an upgrade from an older build.
        config.set("it.evrelio.mobile.lastVersionCode", 0);
        config.set("it.evrelio.mobile.apptutorialdone", "true");
        start();
        assertEquals("an older build that stored no version refreshes", "127.0.0.1", config.get(HOST));
    }
}
