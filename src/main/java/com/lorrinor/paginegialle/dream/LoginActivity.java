/*
 * Hosts the login flow. It also offers setupToolbar, which installs a given toolbar as the action
 * bar with up navigation and a title and tints the status bar.
 */
package com.lorrinor.paginegialle.dream;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;

import com.lorrinor.paginegialle.dream.fragment.LoginFragment;
import com.lorrinor.paginegialle.dream.fragment.RegisterFragment;

/**
 * Shows a LoginFragment filling the window's content area, with the registration on top of it
 * when the intent asks for page 8.
 */
public class LoginActivity extends PGActivity{

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String fragmentName = "LoginFragment";
        // Fragments are added only when none is restored under the login tag, so recreation does
        // not stack copies. The register check sits inside the same guard.
        if (getSupportFragmentManager().findFragmentByTag(fragmentName) == null){
            createFragment(
                    LoginFragment.newInstance(null),
                    getIntent().getExtras(),
                    fragmentName,
                    android.R.id.content,
                    null,
                    true);
            if (getIntent().getIntExtra("page", 0) == 8) {
                createFragment(RegisterFragment.class.getCanonicalName(), getIntent().getExtras(), android.R.id.content);
            }
        }
    }

    public void setupToolbar(final Toolbar toolbar,
            final int titleRes,
            final int colorId){

        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(titleRes);
        }

        // setStatusBarColor exists from Lollipop on, so older versions keep the default status bar
        // color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            getWindow().setStatusBarColor(ContextCompat.getColor(this, colorId));
        }

    }
}
