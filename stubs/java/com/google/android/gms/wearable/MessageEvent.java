// Stand-in for Play services' wearable data layer, for local runs and tests: not the real SDK (see WearableLink).
package com.google.android.gms.wearable;

public final class MessageEvent {
    private final int requestId;
    private final String path;
    private final byte[] data;
    private final String sourceNodeId;

    MessageEvent(int requestId, String path, byte[] data, String sourceNodeId) {
        this.requestId = requestId;
        this.path = path;
        this.data = data;
        this.sourceNodeId = sourceNodeId;
    }

    public int getRequestId() {
        return requestId;
    }

    public String getPath() {
        return path;
    }

    public byte[] getData() {
        return data;
    }

    public String getSourceNodeId() {
        return sourceNodeId;
    }
}
