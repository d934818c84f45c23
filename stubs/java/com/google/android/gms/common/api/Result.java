// Stand-in for Google Play services (call results), for local runs and tests: not the real SDK.
package com.google.android.gms.common.api;

public interface Result {
    Status getStatus();
}
