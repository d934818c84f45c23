/*
 * Login screen that takes email and password or starts a Facebook or Google sign-in, shows a busy
 * indicator while waiting, and finishes the host activity with RESULT_OK when the user manager
 * reports success. Credential login calls UserManager.login directly. Social login goes through a
 * manager from LoginManagerFactory whose token is then passed to UserManager.socialLogin, so both
 * paths end in the same UserManagerListener callbacks. The fragment listens to UserManager only
 * while resumed, and shinyPage records which path started the attempt so the ShinyStat trace on
 * success or failure names it.
 */
package com.lorrinor.paginegialle.dream.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lorrinor.paginegialle.dream.LoginActivity;
import com.lorrinor.paginegialle.dream.R;

import it.evrelio.core.activity.CoreActivity;
import it.evrelio.core.login.FacebookLoginManager;
import it.evrelio.core.login.GoogleLoginManager;
import it.evrelio.core.login.LoginManagerFactory;
import it.evrelio.core.login.SocialLoginManager;
import it.evrelio.core.login.UserManager;
import it.evrelio.core.shiny.ShinyStat;
import it.evrelio.mobile.core.model.User;
import it.evrelio.mobile.core.service.Utils;

public class LoginFragment extends Fragment implements View.OnClickListener, TextView.OnEditorActionListener, SocialLoginManager.SocialLoginManagerListener, UserManager.UserManagerListener {

    public static String LOGIN_ORIGIN = "";

    private View view;
    private View activityIndicator;
    private View contentView;
    private EditText password;
    /**
     * Page label for ShinyStat traces; each login button sets it before starting, and it defaults
     * to the credential path.
     */
    private String shinyPage = "ACCEDI";

    /**
     * Created lazily and cached, so onActivityResult reaches the same factory whose manager
     * launched the social sign-in.
     */
    private LoginManagerFactory loginManagerFactory;

    public static Fragment newInstance(String action) {
        return new LoginFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Retaining keeps the factory and shinyPage across recreation while a login is pending.
        setRetainInstance(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Listening only between resume and pause means a login result arriving while paused is
        // not handled here.
        UserManager.getInstance().addListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        UserManager.getInstance().removeListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_login, container, false);
        setupToolbar();

        // Fields are prefilled only when a stored user exists and its access token is empty.
        User user = UserManager.getInstance().getUser();
        if (user != null) {
            EditText username = (EditText) view.findViewById(R.id.email);
            password = (EditText) view.findViewById(R.id.password);
            password.setTypeface(Typeface.DEFAULT);
            if (Utils.isNotEmpty(user) && Utils.isEmpty(user.getAccessToken())) {
                username.setText(user.getUsername());
                password.setText(user.getPassword());
            }
        }

        ((EditText) view.findViewById(R.id.password)).setOnEditorActionListener(this);
        view.findViewById(R.id.facebook_login_button).setOnClickListener(this);
        view.findViewById(R.id.google_login_button).setOnClickListener(this);
        view.findViewById(R.id.login_button).setOnClickListener(this);
        view.findViewById(R.id.register_button).setOnClickListener(this);
        view.findViewById(R.id.forgot_password).setOnClickListener(this);

        // Both views are toggled by startLoading and stopLoading.
        contentView = view.findViewById(R.id.content_view);
        activityIndicator = view.findViewById(R.id.activity_indicator);

        return view;
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        ((LoginActivity)getActivity()).setupToolbar(toolbar, R.string.login_win_title, R.color.colorPrimaryDark);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result of a social sign-in activity goes to whichever manager the factory reports as
        // current.
        SocialLoginManager lm = getLoginManagerFactory().getCurrentLoginManager();
        lm.continueWithIntentResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean handled = false;
        // The Send key on the keyboard acts like the login button; it returns true even when
        // validation fails, so the action is consumed either way.
        if (actionId == EditorInfo.IME_ACTION_SEND) {
            if (validate()) {
                submit();
            }
            handled = true;
        }
        return handled;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.login_button:
                // Resets the label, since an earlier social attempt may have changed it.
                shinyPage = "ACCEDI";
                if (validate()) {
                    submit();
                }
                break;

            // Opens the registration fragment in the activity's content area, passing on this
            // fragment's arguments.
            case R.id.register_button:
                ((CoreActivity)getActivity()).createFragment(RegisterFragment.class.getCanonicalName(), getArguments(), android.R.id.content);
                break;

            case R.id.forgot_password:
                ForgotPasswordDialogFragment forgotPasswordDialog = ForgotPasswordDialogFragment.newInstance();
                forgotPasswordDialog.show(getActivity().getSupportFragmentManager(), ForgotPasswordDialogFragment.class.getCanonicalName());
                break;

            case R.id.facebook_login_button:
                shinyPage = "ACCEDI_FB";
                loginWithFacebook();
                break;

            case R.id.google_login_button:
                shinyPage = "ACCEDI_GP";
                loginWithGoogle();
                break;
        }
    }

    private void submit() {
        String user = ((EditText) view.findViewById(R.id.email)).getText().toString();
        String pwd = ((EditText) view.findViewById(R.id.password)).getText().toString();

        UserManager.getInstance().login(user, pwd);

        startLoading();
    }

    private void loginWithFacebook() {
        FacebookLoginManager lm = getLoginManagerFactory().get(FacebookLoginManager.class);
        // Registering for social callbacks lets onLoginSuccess forward the provider token.
        lm.addListener(this);
        lm.login();
        startLoading();
    }

    private void loginWithGoogle() {
        GoogleLoginManager lm = getLoginManagerFactory().get(GoogleLoginManager.class);
        lm.addListener(this);
        lm.login();
        startLoading();
    }

    /***************************************************
     *
     * LoginManager
     *
     **************************************************/

    @Override
    public void onLoginSuccess(SocialLoginManager lm, String token) {
        // The identifier tells UserManager which provider issued the token; the outcome returns
        // through onLoginComplete or onLoginFailed() below.
        UserManager.getInstance().socialLogin(lm.getIdentifier(), token);
    }

    @Override
    public void onLoginFailed(SocialLoginManager socialLoginManager) {
        // A provider failure shows the error and restores the layout but sends no trace; only a
        // UserManager failure traces KO.
        Toast.makeText(getActivity(), this.getResources().getString(R.string.login_social_error), Toast.LENGTH_LONG).show();
        stopLoading();
    }

    @Override
    public void onLoginCanceled(SocialLoginManager socialLoginManager) {
        // A canceled sign-in just restores the layout, with no message.
        stopLoading();
    }

    /***************************************************
     *
     * UserManager
     *
     **************************************************/

    @Override
    public void onLoginComplete(User user) {
        // RESULT_OK tells the calling activity the login succeeded; the OK trace names the path
        // stored in shinyPage.
        getActivity().setResult(Activity.RESULT_OK);
        getActivity().finish();
        stopLoading();
        ShinyStat.getInstance().trace(ShinyStat.RequestBuilder.builder().pag(shinyPage).action("OK").build());
    }

    @Override
    public void onLoginFailed() {
        // Credential and social failures both show the same error string.
        Toast.makeText(getActivity(), this.getResources().getString(R.string.login_social_error), Toast.LENGTH_LONG).show();
        ShinyStat.getInstance().trace(ShinyStat.RequestBuilder.builder().pag(shinyPage).action("KO").build());
        stopLoading();
    }

    /*******************************************************
     *
     * Helpers
     *
     ******************************************************/

    /**
     * Start loading indicator, disable the layout.
     */
    private void startLoading() {
        activityIndicator.setVisibility(View.VISIBLE);
        // Stays non-clickable until stopLoading, which every outcome callback calls.
        contentView.setClickable(false);
    }

    /**
     * Stop loading indicator, enable the layout.
     */
    private void stopLoading() {
        activityIndicator.setVisibility(View.GONE);
        contentView.setClickable(true);
    }

    private boolean validate() {
        boolean valid = true;

        EditText username = (EditText) view.findViewById(R.id.email);
        password = (EditText) view.findViewById(R.id.password);

        // The email is checked first, so with both fields empty only the email field shows an
        // error.
        if (Utils.isEmpty(username.getText().toString())) {
            username.setError(getActivity().getString(R.string.required_user));
            valid = false;
        } else if (Utils.isEmpty(password.getText().toString())) {
            password.setError(getActivity().getString(R.string.required_password));
            valid = false;
        }

        return valid;
    }

    private LoginManagerFactory getLoginManagerFactory() {
        if (loginManagerFactory == null) {
            loginManagerFactory = new LoginManagerFactory(getContext(), this, getActivity());
        }
        return loginManagerFactory;
    }
}
