/*
 * Downloads one image in the background and decodes it with a power-of-two subsampling that keeps
 * it at least as large as the requested size, then hands the bitmap to a listener on the main
 * thread. The image is fetched twice: the first pass reads only its bounds, and the second decodes
 * it with the sample size chosen from them. An exception or a cancel gives null, and the listener
 * is not called in either case.
 */
package com.lorrinor.paginegialle.dream.fragment.home;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches one home background image and decodes it at about the size of the page's placeholder.
 */
public class DecodeHomeBackground extends AsyncTask<String, Void, Bitmap> {

    public interface Listener {
        void onBackgroundDecoded(int page, Bitmap bitmap);
    }

    private final int mPage;
    private final int mWidth;
    private final int mHeight;
    /**
     * Cleared in onCancelled, so a cancelled task can't reach the listener.
     */
    private Listener mListener;

    public DecodeHomeBackground(int page, int width, int height, Listener listener) {
        mPage = page;
        mWidth = width;
        mHeight = height;
        mListener = listener;
    }

    @Override
    protected Bitmap doInBackground(String... uris) {
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            // With inJustDecodeBounds set, only outWidth and outHeight are filled and no bitmap is
            // kept.
            decode(uris[0], bounds);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            // the largest power of two that keeps the image at least as big as the placeholder
            while (mWidth > 0 && mHeight > 0 && bounds.outWidth / (options.inSampleSize * 2) >= mWidth
                    && bounds.outHeight / (options.inSampleSize * 2) >= mHeight) {
                // For example, a 4000x3000 image for 900x700 goes to 2 (2000x1500) and then to 4
                // (1000x750). It stops there because 500 is below 900. A zero or negative target
                // size leaves the sample size at 1, which decodes at full size.
                options.inSampleSize *= 2;
            }
            // Checks for a cancel between the two downloads, so a cancelled task skips the second
            // fetch.
            return isCancelled() ? null : decode(uris[0], options);
        } catch (Exception e) {
            return null;
        }
    }

    private static Bitmap decode(String uri, BitmapFactory.Options options) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(uri).openConnection();
        try {
            InputStream in = connection.getInputStream();
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            // Disconnects in finally, so the connection is closed even when reading or decoding
            // throws.
            connection.disconnect();
        }
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        // onPostExecute doesn't run for a cancelled AsyncTask, so this guard covers a failed
        // decode that returned null.
        if (bitmap != null && mListener != null) {
            mListener.onBackgroundDecoded(mPage, bitmap);
        }
    }

    @Override
    protected void onCancelled() {
        mListener = null;
    }
}
