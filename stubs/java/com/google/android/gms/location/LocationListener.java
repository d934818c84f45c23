// Stand-in for Google Play services (location), for local runs and tests: not the real SDK.
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}
