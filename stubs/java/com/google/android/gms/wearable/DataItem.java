// Stand-in for Play services' wearable data layer, for local runs and tests: not the real SDK (see WearableLink).
package com.google.android.gms.wearable;

import android.net.Uri;

public final class DataItem {
    private final Uri uri;
    private final byte[] data;

    DataItem(Uri uri, byte[] data) {
        this.uri = uri;
        this.data = data;
    }

    /** wear://<node that put it><path> */
    public Uri getUri() {
        return uri;
    }

    public byte[] getData() {
        return data;
    }
}
