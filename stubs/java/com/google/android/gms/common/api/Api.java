// Stand-in for Google Play services (an API a client is built with), for local runs and tests: not the real SDK.
package com.google.android.gms.common.api;

import com.google.android.gms.common.ConnectionResult;

public class Api<O> {
    /** What connecting the client to this API gives; an API that needs nothing off the device connects. */
    protected ConnectionResult connect(GoogleApiClient client) {
        return new ConnectionResult(ConnectionResult.SUCCESS);
    }
}
