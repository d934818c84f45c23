/*
 * Sets up the wear app. onCreate applies the shared configuration, sets the HTTP timeout and the
 * result count, and then builds one static GoogleApiClient for the Wearable API. It starts
 * connecting that client without waiting, and other classes reach it through the static getter and
 * wearClientConnectBlocking.
 */
package it.seat.pg;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.Wearable;

import it.seat.mobile.pg.settings.SettingsManager;
import it.seat.mobile.pg.shared.Constants;
import it.evrelio.core.CoreApplication;
import it.evrelio.core.service.Config;

import java.util.concurrent.TimeUnit;

public class PgWearApplication extends CoreApplication {
    private static GoogleApiClient googleApiClient;

    @Override
    public void onCreate() {
        super.onCreate();

        Constants.applyCustomConfig("5.4.5");
        Config.getInstance().set("http.timeout", 20 * 1000);
        SettingsManager.settingsManager().setResultNumber(5);

        buildWearApiClient();
        googleApiClient.connect();
    }

    private void buildWearApiClient() {
        googleApiClient = new GoogleApiClient.Builder(getContext())
                .addApi(Wearable.API)
                .build();
    }

    public static GoogleApiClient getWearApiClient() {
        return googleApiClient;
    }

    /**
     * Synchronized on the class, so concurrent callers never start parallel blocking connects. It
     * blocks for up to 10 seconds when the client is not yet connected; otherwise it reports the
     * current Wearable API connection result.
     */
    public static synchronized ConnectionResult wearClientConnectBlocking() {
        return googleApiClient != null && !googleApiClient.isConnected() ? googleApiClient.blockingConnect(10, TimeUnit.SECONDS) : googleApiClient.getConnectionResult(Wearable.API);
    }
}
