/*
 * Keeps a set of listeners and passes each login success, failure or cancellation to all of them;
 * subclasses call these notify methods when their provider reports a result.
 */
package it.evrelio.core.login;

import it.evrelio.core.utils.Utils;

import java.util.Set;

public abstract class BaseSocialLoginManager implements SocialLoginManager {

    /**
     * Being a set, a listener added twice is still notified once per event; nothing here removes
     * listeners.
     */
    private final Set<SocialLoginManagerListener> listeners = Utils.hashSet();

    @Override
    public void addListener(SocialLoginManagerListener listener) {
        listeners.add(listener);
    }

    protected void notifySuccess(String token) {
        for (SocialLoginManagerListener socialLoginManagerListener : listeners) {
            socialLoginManagerListener.onLoginSuccess(this, token);
        }
    }

    protected void notifyLoginFailed() {
        for (SocialLoginManagerListener socialLoginManagerListener : listeners) {
            socialLoginManagerListener.onLoginFailed(this);
        }
    }

    protected void notifyLoginCanceled() {
        for (SocialLoginManagerListener socialLoginManagerListener : listeners) {
            socialLoginManagerListener.onLoginCanceled(this);
        }
    }
}
