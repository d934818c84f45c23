package com.lorrinor.paginegialle.dream.utils;

import android.content.Context;
import android.net.http.HttpResponseCache;

import java.io.File;
import java.io.IOException;

import it.evrelio.core.utils.Ln;

/**
 * HTTP helpers of the app.
 */
public class HttpUtils {

    /**
     * 10 × 1024 × 1024 = 10,485,760 bytes.
     */
    private static final long HTTP_CACHE_SIZE = 10 * 1024 * 1024;

    /**
     * Installs the platform's HTTP response cache (10 MB under the cache folder) for the
     * app's HttpURLConnection requests; a cache already installed is kept.
     */
    public static void installHttpCache(Context context) {
        // An installed cache is kept as it is, so calling this again does not replace it.
        if (HttpResponseCache.getInstalled() != null) return;
        try {
            HttpResponseCache.install(new File(context.getCacheDir(), "http"), HTTP_CACHE_SIZE);
        } catch (IOException e) {
            // A failure is only logged, and requests then go without a cache.
            Ln.w("HttpUtils", "HTTP cache not installed: %s", e.getMessage());
        }
    }
}
