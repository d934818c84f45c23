// Stand-in for Google Play services (Google sign-in), for local runs and tests: not the real SDK.
package com.google.android.gms.auth.api.signin;

public final class GoogleSignInAccount {
    private final String email;
    private final String serverAuthCode;

    GoogleSignInAccount(String email, String serverAuthCode) {
        this.email = email;
        this.serverAuthCode = serverAuthCode;
    }

    public String getEmail() {
        return email;
    }

    public String getServerAuthCode() {
        return serverAuthCode;
    }
}
