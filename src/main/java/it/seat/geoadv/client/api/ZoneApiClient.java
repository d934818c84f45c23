/*
 * Looks up zone names for a location over HTTP. request builds a search URL from the configured
 * server and the location's coordinates, and sends it asynchronously with OkHttp. It parses the
 * JSON reply with Gson and hands the comma-joined names to the callback, or null on any failure.
 * Results are posted through a Handler bound to the thread that called request, so the callback
 * runs there rather than on OkHttp's worker thread.
 */
package it.seat.geoadv.client.api;

import android.location.Location;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import it.evrelio.core.service.Config;
import it.seat.geoadv.client.GeoAdvContract;
import it.seat.geoadv.client.app.AppContextHolder;
import it.seat.geoadv.client.model.ZoneSearchResponse;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class ZoneApiClient implements GeoAdvContract.Api {
    private final OkHttpClient httpClient;
    private final AppContextHolder contextHolder;


    public ZoneApiClient(AppContextHolder contextHolder, OkHttpClient httpClient) {
        this.contextHolder = contextHolder;
        this.httpClient = httpClient;
    }

    /**
     * Any path in serverUrl is replaced by the search path; longitude and latitude are added as
     * query parameters, for example lon=9.19&lat=45.46.
     */
    private Uri buildSearchUri(String serverUrl, Location location) {
        return Uri.parse(serverUrl)
                .buildUpon()
                .path("geoadv/zone/search")
                .appendQueryParameter("lon", "" + location.getLongitude())
                .appendQueryParameter("lat", "" + location.getLatitude())
                .build();
    }

    /**
     * Request.Builder defaults to GET, so no body is sent.
     */
    private Call createCall(Uri apiPostUri) {
        Request req = new Request.Builder()
                .url(apiPostUri.toString())
                .build();
        return httpClient.newCall(req);
    }

    private void deliverResult(final String result, Handler handler, final GeoAdvContract.Callback callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onComplete(result);
            }
        });
    }

    /**
     * Unlike deliverResult this runs on the calling thread, for a request that is not sent.
     */
    void deliverEmpty(GeoAdvContract.Callback callback) {
        // A null callback is skipped.
        if (callback != null) {
            callback.onComplete(null);
        }
    }

    @Override
    public void request(Location location, GeoAdvContract.Callback callback) {
        // The server URL comes from the shared Config under the key http.geoadv; a null value ends
        // in an immediate null result.
        String serverUrl = Config.getInstance().getUrl("http.geoadv");
        request(serverUrl, location, callback);
    }

    public void request(String serverUrl, Location location, final GeoAdvContract.Callback callback) {
        // A missing URL or location short-circuits to a null result without touching the network.
        if (serverUrl == null || location == null) {
            deliverEmpty(callback);
            return;
        }
        Uri searchUri = buildSearchUri(serverUrl, location);

        // The calling thread must have a Looper: otherwise Looper.myLooper() returns null and the
        // Handler constructor throws.
        final Handler handler = new Handler(Looper.myLooper());
        Call call = createCall(searchUri);
        call.enqueue(new Callback() {
            @Override
            public void onFailure (Call call,
                                   IOException e){
                e.printStackTrace();
                deliverResult(null, handler, callback);
            }

            @Override
            public void onResponse(Call call, Response response) {
                String result = null;
                // Non-2xx responses leave result null; body().string() reads the whole body and
                // closes it.
                if (response.isSuccessful()) {
                    Gson gson = new GsonBuilder().create();
                    try {
                        ZoneSearchResponse apiResponse = gson.fromJson(response.body().string(), ZoneSearchResponse.class);
                        // result is still null here, so a reply with no results array, or an empty
                        // body that Gson parses to null, also yields null.
                        result = SearchResultFormatter.joinNames(result, apiResponse);

                    } catch (JsonSyntaxException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                }
                deliverResult(result, handler, callback);
            }
        });
    }
}
