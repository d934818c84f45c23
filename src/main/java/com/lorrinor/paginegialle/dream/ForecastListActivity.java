/*
 * Hosts a ForecastListingFragment under a toolbar with an up button. The launching intent's
 * extras, built by intentForForecast, become the fragment's arguments.
 */
package com.lorrinor.paginegialle.dream;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.lorrinor.paginegialle.dream.fragment.ForecastListingFragment;

import it.evrelio.mobile.core.model.Response;

public class ForecastListActivity extends PGActivity{

    private Toolbar toolbar;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        String fragmentName = "ForecastListingFragment";
        // The tag lookup skips creation when the fragment survived a recreation, so a second copy
        // is never added.
        if (getSupportFragmentManager().findFragmentByTag(fragmentName) == null){
            createFragment(
                    new ForecastListingFragment(),
                    getIntent().getExtras(),
                    fragmentName,
                    R.id.fragment,
                    fragmentName,
                    true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                {
                    // Up pops one fragment only when the back stack holds more than one entry. If
                    // it holds one or none, or if nothing was popped, false is returned and super
                    // is not consulted.
                    if (getSupportFragmentManager().getBackStackEntryCount() <= 1 || !getSupportFragmentManager().popBackStackImmediate()){
                        result = false;
                    }
                }
            break;

            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    public static Intent intentForForecast (Context context, Response response) {
        Intent forecastIntent = new Intent(context, ForecastListActivity.class);
        // The Response is stored under the "response" key. onCreate forwards it to the fragment as
        // an argument.
        forecastIntent.putExtra("response", response);
        return forecastIntent;
    }
}
