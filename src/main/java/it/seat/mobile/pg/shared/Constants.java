/*
 * Builds the wearable message paths used to pair an HTTP request with its reply. Also holds the
 * deep-link scheme and writes app-specific settings into the shared Config for every environment.
 */
package it.seat.mobile.pg.shared;

import it.evrelio.core.service.Config;
import it.evrelio.mobile.core.model.Parameters;
import it.evrelio.mobile.core.model.Request;

import static it.evrelio.mobile.core.service.AbstractConfig.Env.dev;
import static it.evrelio.mobile.core.service.AbstractConfig.Env.pre;
import static it.evrelio.mobile.core.service.AbstractConfig.Env.prod;
import static it.evrelio.mobile.core.service.AbstractConfig.Env.secure;
import static it.evrelio.mobile.core.service.AbstractConfig.Env.test;

/**
 * Constant values shared by wearable and mobile subproject.
 */
@SuppressWarnings({"WeakerAccess", "unused"})
public class Constants {
    // Path for the reply to the request identified by cookie. For example, cookie 42 gives
    // "httpresp/42", and unlike the request path it has no leading slash.
    public static String composeResponseWearPath(int cookie) {
        return String.format("httpresp/%d", cookie);
    }

    // The phone strips "/httpreq/" and rebuilds the request from the path and query of the rest.
    public static String composeRequestWearPath(Request request) {
        // The Request's string form supplies the path and query appended after the prefix.
        return "/httpreq/" + request;
    }

    public static String DEEPLINK_SCHEME = "paginegialle";

    // Writes into the Config singleton, so it must run before any code reads these keys.
    // versionName becomes the "version" parameter.
    public static void applyCustomConfig(String versionName) {
        Config config = Config.getInstance();

        Parameters params = new Parameters();
        params.set("client", "pgmobile");
        params.set("version", versionName);
        params.set("mdr", "json");

        // Customizations for SE
        config.set("http.shinystat.SE", "PG");
        // The same client parameters are merged into the wrapper settings of each of the five
        // environments, so they apply whichever environment is active.
        config.merge("http.mwrapper." + dev + ".params", params);
        config.merge("http.mwrapper." + test + ".params", params);
        config.merge("http.mwrapper." + pre + ".params", params);
        config.merge("http.mwrapper." + prod + ".params", params);
        config.merge("http.mwrapper." + secure + ".params", params);

        // The %s stays in the host string as a placeholder for later formatting. Dev, test and pre
        // share the test host, prod and secure use the other, and only secure switches to https.
        final String iol4you = "/iol4you/auth/sites/home/%s";
        config.set("http.iol4you." + dev + ".host", "test-auth.example" + iol4you);
        config.set("http.iol4you." + test + ".host", "test-auth.example" + iol4you);
        config.set("http.iol4you." + pre + ".host", "test-auth.example" + iol4you);
        config.set("http.iol4you." + prod + ".host", "auth.example" + iol4you);
        config.set("http.iol4you." + secure + ".host", "auth.example" + iol4you);
        config.set("http.iol4you." + secure + ".protocol", "https");

        // Non-production environments prefix the host with their name; for example, pre gives
        // "pre.m.listings.example".
        final String browsingHost = "m.listings.example";
        config.set("http.browsing." + dev + ".host", "dev." + browsingHost);
        config.set("http.browsing." + test + ".host", "test." + browsingHost);
        config.set("http.browsing." + pre + ".host", "pre." + browsingHost);
        config.set("http.browsing." + prod + ".host", browsingHost);
        config.set("http.browsing." + secure + ".host", browsingHost);
        config.set("http.browsing." + secure + ".protocol", "https");
    }
}
