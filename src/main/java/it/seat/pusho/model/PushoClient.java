package it.seat.pusho.model;

import android.net.Uri;

import it.seat.pusho.PushoLog;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Each call builds its own OkHttpClient and runs the request synchronously, so callers must stay
 * off the main thread.
 */
public class PushoClient {

    private static final String PUSHO_REGISTER_PATH = "/pusho/api/public/device/register/";
    private static final String PUSHO_PROPERTY_PATH = "/pusho/api/public/device/property/";

    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    /**
     * Executes the register on the pusho server.
     *
     * @param pushoServer the server to execute the request
     * @param appKey      the key of the application
     * @param device      the device
     * @return true is everything is ok false otherwise
     * @throws IOException
     */
    public boolean register(String pushoServer, String appKey, Device device) throws IOException {
        OkHttpClient client = new OkHttpClient();

        // Only appKey is percent-encoded; pushoServer must already carry scheme and host with no
        // trailing slash, since the path starts with one.
        String url = String.format("%s%s%s", pushoServer, PUSHO_REGISTER_PATH, Uri.encode(appKey));

        PushoLog.d("PUSHO", "PushoClient " + url);

        RequestBody body = RequestBody.create(JSON, Device.toJson(device));
        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();

        // The response is never closed here; only the status code is read.
        Response response = client.newCall(request).execute();

        // Any non-2xx status gives false; network failures throw IOException instead.
        return response.isSuccessful();
    }

    public boolean addPorperty(String pushoServer, String appKey, Device device, String key, String value) throws IOException {
        OkHttpClient client = new OkHttpClient();

        // Unlike register, appKey and uuid are not encoded, so characters such as
        // '&', '=' or spaces in them change the URL; key and value are percent-encoded.
        String url = String.format("%s%s%s/%s?key=%s&value=%s", pushoServer, PUSHO_PROPERTY_PATH, appKey, device.getUuid(), Uri.encode(key), Uri.encode(value));

        PushoLog.d("PUSHO", "PushoClient " + url);

        Request request = new Request.Builder()
                .url(url)
                .get()
                .build();

        Response response = client.newCall(request).execute();

        return response.isSuccessful();

    }

}
