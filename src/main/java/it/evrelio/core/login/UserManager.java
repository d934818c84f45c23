/*
 * Singleton that keeps the signed-in user, the access token and the saved login credentials in
 * Config and runs the login flows. A login with SSO credentials or a social token saves an
 * AuthenticationInfo and posts to the SSO service. PrvSSOServerListener stores the returned access
 * token and requests user info. PrvLoginListener then caches the user and notifies listeners.
 * refreshUser reloads user info with the stored token; when the response is not ok it falls back
 * to retryLogin, which replays the saved credentials or a silent social login, and actionType
 * keeps this retry from repeating.
 */
package it.evrelio.core.login;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import it.evrelio.core.model.SsoJsonResponse;
import it.evrelio.core.service.Config;
import it.evrelio.core.task.GenericServer;
import it.evrelio.core.task.GenericTaskListener;
import it.evrelio.core.task.Mwrapper;
import it.evrelio.core.utils.Utils;
import it.evrelio.mobile.core.model.Request;
import it.evrelio.mobile.core.model.Response;
import it.evrelio.mobile.core.model.User;
import it.evrelio.mobile.core.model.convert.DateDeserializer;
import it.evrelio.mobile.core.model.convert.DateSerializer;

import java.util.Date;
import java.util.Set;

/**
 * Implements SocialLoginManagerListener so that the silent social login started in
 * regenerateTokenForSocial reports back here.
 */
public final class UserManager implements SocialLoginManager.SocialLoginManagerListener {
    /**
     * Current flow, set by prepareState and cleared to null by resetState; PrvLoginListener reads
     * it to choose between retry and failure.
     */
    private ActionType actionType;
    /**
     * Created lazily in getInstance with no locking.
     */
    private static UserManager instance;
    /**
     * Shared by all instances; the static block configures it with the Date converters.
     */
    private static Gson gson;
    private final Set<UserManagerListener> listeners;
    /**
     * In-memory copy of the user; getUser falls back to Config when this is null.
     */
    private User currentUser;
    /**
     * Set only by retryLogin, and reused when a failed reload calls retryLogin from
     * PrvLoginListener.
     */
    private Context context;
    /**
     * Time in ms of the last successful user-info load; refreshUser compares it with now.
     */
    private long lastUpdate = 0L;
    /**
     * Built by the login methods and persisted with setAuthenticationInfo; retryLogin reloads it
     * from Config.
     */
    private AuthenticationInfo authenticationInfo;

    private LoginManagerFactory socialLoginManager = new LoginManagerFactory(null, null, null);

    static {
        // Both the serializer and the deserializer are registered for Date, so every User and
        // AuthenticationInfo passing through gson uses these converters.
        final GsonBuilder builder = new GsonBuilder().registerTypeAdapter(Date.class, new DateSerializer()).registerTypeAdapter(Date.class, new DateDeserializer());
        gson = builder.create();
    }

    /**
     * currentUser is still null here, so getUser reads the stored "ATTR_USER" JSON.
     */
    private UserManager() {
        listeners = Utils.hashSet();
        // try to load user
        currentUser = getUser();
    }

    public static UserManager getInstance() {
        if (instance == null) {
            instance = new UserManager();
        }
        return instance;
    }

    /**
     * Parses the stored JSON on every call and returns null when nothing is stored; it does not
     * update the authenticationInfo field.
     */
    public AuthenticationInfo getAuthenticationInfo() {
        String authInf = Config.getInstance().get("ATTR_AUTHORIZATION_INFO", "");
        AuthenticationInfo info = null;
        if (!authInf.isEmpty()) {
            info = gson.fromJson(authInf, AuthenticationInfo.class);
        }
        return info;
    }

    /**
     * Stores the whole object as JSON, including the SSO password or the social token, so that
     * retryLogin can replay it.
     */
    public void setAuthenticationInfo(AuthenticationInfo authenticationInfo) {
        String authInfoStr = gson.toJson(authenticationInfo);
        Config.getInstance().set("ATTR_AUTHORIZATION_INFO", authInfoStr);
    }

    public void removeAuthenticationInfo() {
        authenticationInfo = null;
        Config.getInstance().remove("ATTR_AUTHORIZATION_INFO");
    }

    /**
     * When nothing is cached, the stored JSON is parsed on each call and the result is not kept in
     * this.currentUser.
     */
    public User getUser() {
        User currentUser;
        if (this.currentUser != null) {
            currentUser = this.currentUser;
        } else {
            currentUser = null;
            String userInf = Config.getInstance().get("ATTR_USER", "");
            if (!userInf.isEmpty()) {
                currentUser = gson.fromJson(userInf, User.class);
            }
        }
        return currentUser;
    }

    /**
     * Persists the user and also updates the cache, so later getUser calls skip parsing.
     */
    public void setUser(User user) {
        String authInfoStr = gson.toJson(user);
        Config.getInstance().set("ATTR_USER", authInfoStr);
        currentUser = user;
    }

    public void removeUser() {
        currentUser = null;
        Config.getInstance().remove("ATTR_USER");
    }

    /**
     * An empty stored value is turned into null, so callers only need a null check.
     */
    public String getAccessToken() {
        String tk = Config.getInstance().get("ATTR_TOKEN", "");
        if (tk.isEmpty()) tk = null;
        return tk;
    }

    public void setAccessToken(String token) {
        Config.getInstance().set("ATTR_TOKEN", token);
    }

    public void removeAccessToken() {
        Config.getInstance().remove("ATTR_TOKEN");
    }

    public synchronized void addListener(final UserManagerListener listener) {
        listeners.add(listener);
    }

    public synchronized void removeListener(final UserManagerListener listener) {
        listeners.remove(listener);
    }

    /**
     * getName is the value sent in the oauth_social_system header.
     */
    public enum SocialSystem {
        GOOGLE("google"), FACEBOOK("facebook");

        String name;

        SocialSystem(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    public enum LoginMode {
        SSO, SOCIAL
    }

    /**
     * Everything needed to repeat a login; only the fields that match loginMode are filled.
     * socialToken has no getter, so it is read back only through JSON.
     */
    public static class AuthenticationInfo {
        private LoginMode loginMode;
        private SocialSystem socialSystem;
        private String socialToken;
        private String ssoUser;
        private String ssoPassword;

        public LoginMode getLoginMode() {
            return loginMode;
        }

        public void setLoginMode(LoginMode loginMode) {
            this.loginMode = loginMode;
        }

        public SocialSystem getSocialSystem() {
            return socialSystem;
        }

        public void setSocialSystem(SocialSystem socialSystem) {
            this.socialSystem = socialSystem;
        }

        public void setSocialToken(String socialToken) {
            this.socialToken = socialToken;
        }

        public String getSsoUser() {
            return ssoUser;
        }

        public void setSsoUser(String ssoUser) {
            this.ssoUser = ssoUser;
        }

        public String getSsoPassword() {
            return ssoPassword;
        }

        public void setSsoPassword(String ssoPassword) {
            this.ssoPassword = ssoPassword;
        }
    }

    public void socialLogin(final SocialSystem system, final String token) {
        socialLogin(system, token, false);
    }

    /**
     * Starts a social login; the SSO response is handled by PrvSSOServerListener.
     */
    public void socialLogin(final SocialSystem system, final String token, final boolean isRetry) {
        prepareState(ActionType.LOGIN);

        final Request request = new Request("oauth/oauth_auto");
        request.setHeader("oauth_social_token", token);
        request.setHeader("oauth_social_system", system.getName());
        request.setHeader("Content-Type", "application/json");

        authenticationInfo = new AuthenticationInfo();
        authenticationInfo.setLoginMode(LoginMode.SOCIAL);
        authenticationInfo.setSocialSystem(system);
        authenticationInfo.setSocialToken(token);

        // The credentials are saved before the request is sent, so they stay stored even when the
        // login fails.
        setAuthenticationInfo(authenticationInfo);
        new GenericServer<>(null, Config.getInstance().ssoService(), SsoJsonResponse.class, false, false).addListener(new PrvSSOServerListener()).process(request);
    }

    public void login(final String user, final String password) {
        login(user, password, false);
    }

    /**
     * SSO login: the credentials travel as request params rather than as headers.
     */
    public void login(final String user, final String password, final boolean isRetry) {
        prepareState(ActionType.LOGIN);

        final Request request = new Request("oauth/oauth_auto");
        request.setParam("auth_username", user);
        request.setParam("auth_password", password);
        request.setHeader("Content-Type", "application/json");

        authenticationInfo = new AuthenticationInfo();
        authenticationInfo.setLoginMode(LoginMode.SSO);
        authenticationInfo.setSsoUser(user);
        authenticationInfo.setSsoPassword(password);

        setAuthenticationInfo(authenticationInfo);
        new GenericServer<>(null, Config.getInstance().ssoService(), SsoJsonResponse.class, false, false).addListener(new PrvSSOServerListener()).process(request);
    }

    /**
     * If a token exists and more than 500 ms have passed since the last successful load, listeners
     * first get the cached user, which may be null, and then a fresh user-info request is sent.
     * With lastUpdate still 0, the cached user is always sent first.
     */
    public void refreshUser(Context context) {
        prepareState(ActionType.RELOAD_USER);
        final String accessToke = getAccessToken();
        if (accessToke != null)
            if (System.currentTimeMillis() - lastUpdate > 500)
                notifyLogin(getUser());
        if (accessToke == null) {
            notifyFailure();
        } else {
            final Request usersRequest = new Request("mypg/user/info");
            usersRequest.setParam("accesstoken", getAccessToken());
            // The context argument is used only for this request; the context field stays as
            // retryLogin last set it.
            new GenericServer<>(context, Mwrapper.getService(), Response.class, false, false).addListener(new PrvLoginListener()).process(usersRequest);
        }
    }

    public void retryLogin(Context context) {
        this.context = context;
        // RETRY_LOGIN survives the nested login call, because prepareState does not let LOGIN
        // overwrite it. A second non-ok user-info response therefore fails instead of retrying
        // again.
        prepareState(ActionType.RETRY_LOGIN);
        authenticationInfo = getAuthenticationInfo();
        if (authenticationInfo == null) {
            notifyFailure();
        } else {
            LoginMode mode = authenticationInfo.getLoginMode();
            // A stored info without a loginMode makes this switch throw NullPointerException.
            switch (mode) {
                case SOCIAL:
                    if (this.context == null)
                        throw new RuntimeException("Context in needed for social login");
                    regenerateTokenForSocial(context, authenticationInfo.getSocialSystem());
                    break;
                case SSO:
                    login(authenticationInfo.getSsoUser(), authenticationInfo.getSsoPassword(), true);
                    break;
            }
        }
    }

    /**
     * Picks a manager for the system, registers this class as its listener and starts a silent
     * login; on success onLoginSuccess calls socialLogin with the new token.
     */
    private void regenerateTokenForSocial(Context context, SocialSystem system) {
        SocialLoginManager loginManager;

        switch (system) {
            case FACEBOOK:
                loginManager = new FacebookLoginManager(context, null, null);
                break;
            case GOOGLE:
                loginManager = new GoogleLoginManager(context, null, null);
                break;
            default:
                notifyFailure();
                return;
        }
        loginManager.addListener(this);

        loginManager.silentLogin();
    }

    /**
     * Checks only for a user, cached or stored, not for an access token.
     */
    public boolean isAuthenticated() {
        return getUser() != null;
    }

    /**
     * Clears the user, the token and the credentials; listeners are not notified.
     */
    public void logout() {
        removeUser();
        removeAccessToken();
        removeAuthenticationInfo();
    }

    /**
     * Once RETRY_LOGIN is set, only RETRY_LOGIN or resetState can change it. For example, while
     * retrying, login calls prepareState(LOGIN) and actionType stays RETRY_LOGIN.
     */
    private void prepareState(ActionType type) {
        if ((actionType) == (ActionType.RETRY_LOGIN)) {
            if (type == ActionType.RETRY_LOGIN) {
                actionType = type;
            }
        } else {
            actionType = type;
        }
    }

    private void resetState() {
        actionType = null;
    }

    /**
     * Iterates listeners without the lock that addListener and removeListener take.
     */
    private void notifyLogin(final User user) {
        for (final UserManagerListener l : listeners) {
            l.onLoginComplete(user);
        }
    }

    private void notifyFailure() {
        for (final UserManagerListener l : listeners) {
            l.onLoginFailed();
        }
    }

    @Override
    public void onLoginSuccess(SocialLoginManager socialLoginManager, String token) {
        socialLogin(socialLoginManager.getIdentifier(), token);
    }

    @Override
    public void onLoginFailed(SocialLoginManager socialLoginManager) {
        notifyFailure();
    }

    @Override
    public void onLoginCanceled(SocialLoginManager socialLoginManager) {
        notifyFailure();
    }

    public interface UserManagerListener {
        void onLoginComplete(final User user);

        void onLoginFailed();
    }

    /**
     * Handles the user-info response for refreshUser and for the last step of a login.
     */
    private class PrvLoginListener implements GenericTaskListener<Response> {

        public PrvLoginListener() {
        }

        @Override
        public void onTaskCompleted(final Request request, final Response res) {
            if (res.isOk()) {
                lastUpdate = System.currentTimeMillis();
                // Takes the first user; an ok response with an empty list would throw here.
                final User user = res.getUsers().get(0);
                setUser(user);
                notifyLogin(user);
                resetState();
            } else {
                // Only a reload retries; a failed login, or a failed retry, ends in failure.
                if (actionType == ActionType.RELOAD_USER) {
                    retryLogin(context);
                } else {
                    resetState();
                    notifyFailure();
                }
            }
        }


        @Override
        public void onTaskFailed(final Request request) {
            resetState();
            notifyFailure();
        }

    }

    /**
     * Handles the SSO login response and, on success, chains into the user-info request.
     */
    private class PrvSSOServerListener implements GenericTaskListener<SsoJsonResponse> {

        public PrvSSOServerListener() {
        }

        @Override
        public void onTaskCompleted(final Request request, final SsoJsonResponse ssoResponse) {
            // Any SSOE value ends the flow as a failure, whatever code it carries.
            if (ssoResponse.getSSOE() != null) {
                Integer stateCode;
                try {
                    final String reason = ssoResponse.getSSOE().split("_")[1];
                    stateCode = Integer.parseInt(reason);
                } catch (Exception e) {
                    stateCode = -1;
                }
                resetState();
                notifyFailure();
            } else {
                if (!ssoResponse.hasAccessToken()) {
                    resetState();
                    notifyFailure();
                } else {
                    final Request usersRequest = new Request("mypg/user/info");
                    usersRequest.setParam("accesstoken", ssoResponse.getAccessToken());
                    // The token is saved before the user-info call, so a later refreshUser can use
                    // it even if that call fails.
                    setAccessToken(ssoResponse.getAccessToken());
                    new GenericServer<>(null, Mwrapper.getService(), Response.class, false, false).addListener(new PrvLoginListener()).process(usersRequest);
                }
            }
        }

        @Override
        public void onTaskFailed(final Request request) {
            resetState();
            notifyFailure();
        }

    }

    enum ActionType {
        LOGIN, RELOAD_USER, RETRY_LOGIN
    }
}
