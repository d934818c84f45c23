/*
 * Contract for provider login managers: call setUp once, add listeners, then log in silently or
 * forward activity results; listeners learn of success with a token, failure or cancellation.
 */
package it.evrelio.core.login;

import android.content.Intent;

public interface SocialLoginManager {

    interface SocialLoginManagerListener {

        void onLoginSuccess(SocialLoginManager socialLoginManager, String token);

        void onLoginFailed(SocialLoginManager socialLoginManager);

        void onLoginCanceled(SocialLoginManager socialLoginManager);
    }

    void setUp();

    void addListener(SocialLoginManagerListener listener);

    void silentLogin();

    void continueWithIntentResult(int requestCode, int resultCode, Intent data);

    UserManager.SocialSystem getIdentifier();

}
