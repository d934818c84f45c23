/*
 * Creates social login managers on first request, calls setUp on each once, caches them by
 * requested class and remembers the last one returned. Every manager shares the context, fragment
 * and activity given to the factory.
 */
package it.evrelio.core.login;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import java.util.HashMap;
import java.util.Map;

public class LoginManagerFactory {

    private SocialLoginManager currentSocialLoginManager;

    private Context context;

    private Fragment fragment;

    private FragmentActivity activity;

    private Map<Class<? extends SocialLoginManager>, SocialLoginManager> factory = new HashMap<>();

    public LoginManagerFactory(Context context, Fragment fragment, FragmentActivity activity) {

        this.context = context;
        this.fragment = fragment;
        this.activity = activity;
    }

    public <T extends SocialLoginManager> T get(Class<T> type) {

        SocialLoginManager cachedManager = factory.get(type);

        SocialLoginManager socialLoginManager;

        // checks if it already exists
        if (cachedManager == null) {

            socialLoginManager = buildSocialManagerForType(type);

            // Happens for any type that is neither GoogleLoginManager nor FacebookLoginManager nor
            // a subclass, e.g. SocialLoginManager.class itself.
            if (socialLoginManager == null)
                throw new RuntimeException(String.format("No manager for type %s", type.toString()));

            socialLoginManager.setUp();

            factory.put(type, socialLoginManager);

        } else {
            socialLoginManager = cachedManager;
        }

        // Set on cache hits too, so getCurrentLoginManager returns whichever manager was fetched
        // last.
        currentSocialLoginManager = socialLoginManager;

        return (T) socialLoginManager;
    }

    public SocialLoginManager getCurrentLoginManager() {

        // Throws until get has been called at least once.
        if (currentSocialLoginManager == null)
            throw new RuntimeException("currentSocialLoginManager is null");

        return currentSocialLoginManager;
    }

    private <T extends SocialLoginManager> T buildSocialManagerForType(Class<T> type) {

        // isAssignableFrom is true when the requested type is the manager class or a subclass of
        // it; the Google check runs first.
        if (GoogleLoginManager.class.isAssignableFrom(type))
            return (T) new GoogleLoginManager(context, fragment, activity);
        else if (FacebookLoginManager.class.isAssignableFrom(type))
            return (T) new FacebookLoginManager(context, fragment, activity);
        else
            return null;
    }
}
