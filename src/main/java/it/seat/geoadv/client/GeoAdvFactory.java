package it.seat.geoadv.client;

import android.content.Context;

import it.seat.geoadv.client.api.ZoneApiClient;
import it.seat.geoadv.client.app.AppContextHolder;
import okhttp3.OkHttpClient;

/**
 * Makes the zone lookup client that the ad presenter asks for the zones around a location.
 */
public class GeoAdvFactory {

    public static GeoAdvContract.Api createApiClient(Context context) {
        // Each call makes a new OkHttpClient, with its own connection pool.
        return new ZoneApiClient(new AppContextHolder(context), new OkHttpClient());
    }
}
