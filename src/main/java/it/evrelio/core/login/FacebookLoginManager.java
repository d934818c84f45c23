/*
 * Drives Facebook login through the SDK's LoginManager and turns its callback into the base
 * class's listener notifications. setUp must run first: it initializes the SDK and creates the
 * CallbackManager. continueWithIntentResult forwards activity results to that CallbackManager, and
 * this is what finally fires the registered callback. login starts the interactive flow from the
 * fragment if there is one, otherwise from the activity, while silentLogin reports an already
 * cached access token.
 */
package it.evrelio.core.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Arrays;
import java.util.Collection;

public class FacebookLoginManager extends BaseSocialLoginManager {

    private Fragment fragment;

    private Activity activity;

    private Context context;

    private CallbackManager callbackManager;

    /**
     * Read permissions requested by login; Arrays.asList gives a fixed-size list.
     */
    private Collection<String> permissions = Arrays.asList("email", "user_birthday", "user_location", "user_friends");

    public FacebookLoginManager(Context context, Fragment fragment, FragmentActivity fragmentActivity) {

        this.context = context;
        this.fragment = fragment;
        this.activity = fragmentActivity;
    }

    @Override
    public void setUp() {

        FacebookSdk.sdkInitialize(context);

        callbackManager = CallbackManager.Factory.create();

        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {

            @Override
            public void onSuccess(LoginResult loginResult) {
                notifySuccess(loginResult.getAccessToken().getToken());
            }

            @Override
            public void onCancel() {
                notifyLoginCanceled();
            }

            @Override
            public void onError(FacebookException error) {
                notifyLoginFailed();
            }
        });
    }

    public void login() {

        // The fragment wins when both are given; at least one host is needed to receive the login
        // result.
        if (fragment == null && activity == null)
            throw new RuntimeException("Activity or Fragment is needed");

        if (fragment != null) {
            LoginManager.getInstance().logInWithReadPermissions(fragment, permissions);
        } else {
            LoginManager.getInstance().logInWithReadPermissions(activity, permissions);
        }
    }

    @Override
    public void silentLogin() {

        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        // With no cached token nothing is notified, so listeners hear neither success nor failure.
        if (accessToken != null) {
            notifySuccess(accessToken.getToken());
        }
    }

    @Override
    public void continueWithIntentResult(int requestCode, int resultCode, Intent data) {

        // callbackManager is null until setUp runs, so calling this earlier throws
        // NullPointerException.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public UserManager.SocialSystem getIdentifier() {

        return UserManager.SocialSystem.FACEBOOK;
    }
}
