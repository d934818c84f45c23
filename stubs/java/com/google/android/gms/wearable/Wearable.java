// Stand-in for Play services' wearable data layer, for local runs and tests: not the real SDK (see WearableLink).
package com.google.android.gms.wearable;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

public final class Wearable {
    /** A client connects to it when its context's app is on a node of the link. */
    public static final Api<Void> API = new Api<Void>() {
        @Override
        protected ConnectionResult connect(GoogleApiClient client) {
            return new ConnectionResult(WearableLink.nodeOf(client.getContext()) != null ?
                    ConnectionResult.SUCCESS : ConnectionResult.API_UNAVAILABLE);
        }
    };
    public static final MessageApi MessageApi = WearableLink.LINK;
    public static final DataApi DataApi = WearableLink.LINK;
    public static final CapabilityApi CapabilityApi = WearableLink.LINK;

    private Wearable() {
    }
}
