/*
 * Wraps an Android Context handed in at construction.
 */
package it.seat.geoadv.client.app;

import android.content.Context;

public class AppContextHolder {
    private final Context context;

    public AppContextHolder(Context c) {
        this.context = c;
    }
}
