// Stand-in for Play services' wearable data layer, for local runs and tests: not the real SDK (see WearableLink).
package com.google.android.gms.wearable;

public final class PutDataRequest {
    private final String path;
    private final byte[] data;

    PutDataRequest(String path, byte[] data) {
        this.path = path;
        this.data = data;
    }

    /** The link hands every item on at once, so there is nothing to hurry. */
    public PutDataRequest setUrgent() {
        return this;
    }

    String getPath() {
        return path;
    }

    byte[] getData() {
        return data;
    }
}
