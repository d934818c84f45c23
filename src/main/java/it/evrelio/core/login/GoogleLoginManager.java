/*
 * Drives Google Sign-In through a GoogleApiClient and, after sign-in, fetches an OAuth access
 * token on a background task and reports it to listeners. setUp builds the client with sign-in
 * options whose server client id comes from Config. login launches the sign-in intent from the
 * fragment with request code 9001, and the host must pass the activity result to
 * continueWithIntentResult. A successful result stores the account email in Config under
 * G_ACCOUNT_ID, which silentLogin later reads to fetch a token without UI.
 */
package it.evrelio.core.login;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

import it.evrelio.core.service.Config;

public class GoogleLoginManager extends BaseSocialLoginManager implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    private FragmentActivity activity;
    private Fragment fragment;
    private Context context;

    private GoogleApiClient googleApiClient;

    public GoogleLoginManager(Context context, Fragment fragment, FragmentActivity activity) {

        this.context = context;
        this.fragment = fragment;
        this.activity = activity;
    }

    @Override
    public void setUp() {

        // server client id for the configured environment
        String gclientId = Config.getInstance().get("google_api_id." + Config.getInstance().get("it.evrelio.mobileenvironment"));
        // Example: if it.evrelio.mobileenvironment holds test, the id is read from key
        // google_api_id.test.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestServerAuthCode( gclientId, false)
                .requestEmail()
                .requestProfile()
                .build();

        // Unlike login this uses the activity; enableAutoManage ties the client's connection to
        // the activity and routes failures to onConnectionFailed.
        googleApiClient = new GoogleApiClient.Builder(activity)
                .enableAutoManage(activity, this)
                .addConnectionCallbacks(this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();
    }

    public void login() {

        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(googleApiClient);
        // Uses the fragment, so a manager built without one throws NullPointerException here; 9001
        // must match the check in continueWithIntentResult.
        fragment.startActivityForResult(signInIntent, 9001);
    }

    @Override
    public void silentLogin() {

        String accountId = Config.getInstance().get("G_ACCOUNT_ID", "");

        // No stored account means no earlier interactive sign-in here, so this reports failure
        // rather than staying silent.
        if (accountId.isEmpty()) {
            notifyLoginFailed();
            return;
        }

        // Fetches the token off the main thread; the result reaches listeners in onPostExecute.
        new RetrieveTokenTask(accountId, "oauth2:profile email").execute();
    }

    ////////////////////////////////////////////////////////////
    // --- google api client methods                         ///
    ////////////////////////////////////////////////////////////

    @Override
    public void onConnected(Bundle connectionHint) { }

    @Override
    public void onConnectionSuspended(int cause) { }

    @Override
    public void onConnectionFailed(ConnectionResult result) {

        // Every connection failure is reported to listeners as a login failure.
        notifyLoginFailed();
    }

    ////////////////////////////////////////////////////////////
    // --- google account result interface                   ///
    ////////////////////////////////////////////////////////////

    @Override
    public void continueWithIntentResult(int requestCode, int resultCode, Intent data) {

        // Results with other request codes are ignored without notifying anyone.
        if (requestCode == 9001) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);

            if (result.isSuccess()) {
                GoogleSignInAccount acct = result.getSignInAccount();

                // A sign-in without a server auth code counts as failure even though the account
                // is known.
                if (acct.getServerAuthCode() == null) {
                    notifyLoginFailed();
                } else {
                    // This saves the Google account's email as active account id
                    // for the Silent login
                    Config.getInstance().set("G_ACCOUNT_ID", acct.getEmail());
                    new RetrieveTokenTask(acct.getEmail(), "oauth2:profile email").execute();
                }
            } else {
                notifyLoginFailed();
            }
        }
    }

    @Override
    public UserManager.SocialSystem getIdentifier() {

        return UserManager.SocialSystem.GOOGLE;
    }


    ////////////////////////////////////////////////////////
    // Retrieve Token                                   ///
    ////////////////////////////////////////////////////////

    private class RetrieveTokenTask extends AsyncTask<Object, Void, String> {
        private String account;
        private String scope;
        public RetrieveTokenTask(String accountName, String scope) {
            account = accountName;
            this.scope = scope;
        }

        @Override
        protected String doInBackground(Object... params) {
            String token = null;
            try {
                // Any exception leaves token null, which onPostExecute reports as failure.
                token = GoogleAuthUtil.getToken(context, account, scope);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return token;
        }

        @Override
        protected void onPostExecute(String s) {
            // Runs on the main thread, so listeners are notified there.
            if (s != null)
                notifySuccess(s);
            else
                notifyLoginFailed();
        }

    }
}
