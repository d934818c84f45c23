// Stand-in for Google Play services (pending results), for local runs and tests: not the real SDK.
// The stand-ins work out each result when the call is made, so await never waits.
package com.google.android.gms.common.api;

import java.util.concurrent.TimeUnit;

public class PendingResult<R extends Result> {
    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    public R await() {
        return result;
    }

    public R await(long time, TimeUnit unit) {
        return result;
    }
}
