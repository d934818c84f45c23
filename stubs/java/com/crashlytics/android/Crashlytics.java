// Stand-in for Crashlytics, for local runs and tests: not the real SDK. Keeps and sends nothing.
package com.crashlytics.android;

public final class Crashlytics {
    private Crashlytics() {
    }

    public static void log(String message) {
    }

    public static void logException(Throwable throwable) {
    }
}
