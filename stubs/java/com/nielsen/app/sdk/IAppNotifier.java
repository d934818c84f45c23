// Stand-in for the Nielsen app SDK, for local runs and tests: not the real SDK.
package com.nielsen.app.sdk;

public interface IAppNotifier {
    void onAppSdkEvent(long timestamp, int code, String description);
}
