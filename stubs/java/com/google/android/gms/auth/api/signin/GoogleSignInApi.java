// Stand-in for Google Play services (Google sign-in), for local runs and tests: not the real SDK.
// Nobody is signed in: the sign-in screen closes at once and every sign-in result is a failure.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;

public interface GoogleSignInApi {
    Intent getSignInIntent(GoogleApiClient client);

    GoogleSignInResult getSignInResultFromIntent(Intent data);

    final class NoAccount implements GoogleSignInApi {
        static final int SIGN_IN_REQUIRED = 4;

        @Override
        public Intent getSignInIntent(GoogleApiClient client) {
            return new Intent(client.getContext(), SignInActivity.class);
        }

        @Override
        public GoogleSignInResult getSignInResultFromIntent(Intent data) {
            return new GoogleSignInResult(null, new Status(SIGN_IN_REQUIRED, "No Google account signed in"));
        }
    }
}
