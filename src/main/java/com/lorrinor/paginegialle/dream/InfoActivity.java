/*
 * Hosts HomeInfoFragment under a toolbar titled with the info label, and makes the toolbar's Up
 * arrow act as the Back key.
 */
package com.lorrinor.paginegialle.dream;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.lorrinor.paginegialle.dream.fragment.HomeInfoFragment;

/**
 * The app's info page (HomeInfoFragment), whose web pages open in the same place, Back
 * returning to it.
 */
public class InfoActivity extends PGActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.lbl_info);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // On recreation the fragment manager restores the fragment itself. It is added only on a
        // fresh start, so no second copy is stacked over the restored one.
        if (savedInstanceState == null) {
            String tag = HomeInfoFragment.class.getCanonicalName();
            createFragment(new HomeInfoFragment(), null, tag, R.id.fragment, tag, true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up goes through onBackPressed, so it behaves exactly like the Back key, including
        // popping any fragment back stack before the activity closes.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
