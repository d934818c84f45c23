/*
 * Hosts the reviews screen. It sets the toolbar as the action bar with an up arrow and places a
 * ReviewsFragment in R.id.fragment, passing it the extras of the current intent. onCreate adds the
 * fragment only when none with its tag exists, while onNewIntent always builds a new one.
 */
package it.seat.mobile.pg.review;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;

import com.lorrinor.paginegialle.dream.PGActivity;
import com.lorrinor.paginegialle.dream.R;

public class ReviewsActivity extends PGActivity {

    private Toolbar toolbar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appbar_fragment);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            String fTag = "ReviewsFragment";
            // A fragment restored by the fragment manager is found by this tag and kept. No
            // fragment is created at all when getSupportActionBar returns null.
            if(getSupportFragmentManager().findFragmentByTag(fTag) == null)
                createF(fTag);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // createF reads getIntent(), so the new intent is kept first.
        setIntent(intent);
        String fTag = "ReviewsFragment";
        // There is no tag check here, unlike onCreate, so each new intent gets a fresh fragment
        // built from the new extras.
        createF(fTag);
    }

    private void createF(String fTag) {
        // Uses getIntent(): the intent that started the activity, or the newest one given to
        // onNewIntent.
        createFragment(new ReviewsFragment(), getIntent().getExtras(), fTag, R.id.fragment, null, true);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

}
