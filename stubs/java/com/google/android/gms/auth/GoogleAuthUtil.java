// Stand-in for Google Play services (Google sign-in), for local runs and tests: not the real SDK.
package com.google.android.gms.auth;

import android.content.Context;

import java.io.IOException;

public final class GoogleAuthUtil {
    private GoogleAuthUtil() {
    }

    /** No Google account is ever signed in here, so no token can be had. */
    public static String getToken(Context context, String accountName, String scope) throws IOException {
        throw new IOException("No Google account signed in: " + accountName);
    }
}
