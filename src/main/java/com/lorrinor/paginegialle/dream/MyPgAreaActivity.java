/*
 * Shows the authenticated user's area as tabs in a pager, built only once authentication reports
 * success. onSuccessfulAuth sets the layout if it is not there yet, then installs a
 * FragmentPagerAdapter labelled from a string array and ties the tab strip to the pager. Both
 * steps are skipped when already done, so later calls leave the current tabs as they are.
 */
package com.lorrinor.paginegialle.dream;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;

import com.astuetz.PagerSlidingTabStrip;
import com.lorrinor.paginegialle.dream.fragment.MyPgAreaEstimatesFragment;
import com.lorrinor.paginegialle.dream.fragment.MyPgAreaReviewsFragment;

/**
 * The logged-in user's area: a tab of estimate requests and one of reviews.
 */
public class MyPgAreaActivity extends AuthenticatedActivity {

    /** The check in AuthenticatedActivity.onCreate may call onSuccessfulAuth first. */
    private void setupViews() {
        setContentView(R.layout.activity_mypg_area);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.mypg_area_title);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    protected void onSuccessfulAuth() {
        // The pager's presence shows the layout is already set. Calling setContentView again would
        // replace the views that hold the adapter.
        if (findViewById(R.id.pager) == null) {
            setupViews();
        }
        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        // An adapter already set means an earlier call built the tabs, so this call keeps the
        // current fragments and tab strip.
        if (pager.getAdapter() == null) {
            final String[] titles = getResources().getStringArray(R.array.mypg_area_tabs);
            pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
                @Override
                public Fragment getItem(int position) {
                    // Position 0 is the estimates tab, and any other position gets a reviews
                    // fragment.
                    return position == 0 ? MyPgAreaEstimatesFragment.newInstance() : MyPgAreaReviewsFragment.newInstance();
                }

                @Override
                public int getCount() {
                    // The number of tabs follows the length of the string array, not the number of
                    // fragment types.
                    return titles.length;
                }

                @Override
                public CharSequence getPageTitle(int position) {
                    return titles[position];
                }
            });
            tabs.setViewPager(pager);
        }
    }
}
