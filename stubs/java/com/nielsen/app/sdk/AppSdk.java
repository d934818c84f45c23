// Stand-in for the Nielsen app SDK, for local runs and tests: not the real SDK.
// It measures nothing: an instance is never valid and sends no events.
package com.nielsen.app.sdk;

import android.content.Context;

import org.json.JSONObject;

public final class AppSdk {
    public AppSdk(Context context, JSONObject config, IAppNotifier notifier) {
    }

    public boolean isValid() {
        return false;
    }

    public void loadMetadata(JSONObject metadata) {
    }

    /** No opt-out page: nothing is measured. */
    public String userOptOutURLString() {
        return null;
    }
}
