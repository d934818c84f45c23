/*
 * Hosts a WebViewFragment under a toolbar, with the URL, title and optional theme passed as intent
 * extras built by the openWithUrl factories. onCreate applies the theme, sets up the toolbar, and
 * adds the fragment only when an action bar exists and no fragment with its tag is present.
 */
package com.lorrinor.paginegialle.dream;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;

import com.lorrinor.paginegialle.dream.fragment.WebViewFragment;

public class WebActivity extends PGActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent().hasExtra("theme")) {
            // setTheme runs before setContentView so the layout is inflated with it. The Theme_Pg
            // default is never used, because hasExtra guards the read.
            setTheme(getIntent().getIntExtra("theme", R.style.Theme_Pg));
        }
        setContentView(R.layout.activity_fragment);
        if (setupToolbar()) {
            String webviewFragName = WebViewFragment.class.getCanonicalName();
            // The tag check keeps a recreated activity from adding a second fragment on top of the
            // one the fragment manager restored. The fragment receives all the extras as its
            // arguments.
            if (getSupportFragmentManager().findFragmentByTag(webviewFragName) == null) {
                createFragment(webviewFragName, getIntent().getExtras(), R.id.fragment);
            }
        }
    }

    private boolean setupToolbar() {
        boolean hasActionBar = true;
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar == null) {
            hasActionBar = false;
        } else {
            if (getIntent().hasExtra("title")) {
                actionBar.setTitle(getIntent().getStringExtra("title"));
            }
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        return hasActionBar;
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    public static Intent openWithUrl(Context context, String url, String title) {
        Intent intent = new Intent(context, WebActivity.class);
        Bundle bundle = new Bundle(2);
        bundle.putString("url", url);
        bundle.putString("title", title);
        intent.putExtras(bundle);
        return intent;
    }

    public static Intent openWithUrl(Context context, String url, String title, int themeId) {
        Intent intent = new Intent(context, WebActivity.class);
        Bundle bundle = new Bundle(3);
        bundle.putString("url", url);
        bundle.putString("title", title);
        bundle.putInt("theme", themeId);
        intent.putExtras(bundle);
        return intent;
    }

}
