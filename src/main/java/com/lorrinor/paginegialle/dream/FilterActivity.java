/*
 * Loads the filter groups for a search request and shows each group as a tabbed page. onCreate
 * reads the Request from the intent, registers with the shared FilterDataSource and starts the
 * load. The load callback builds a pager adapter over the returned FilterModel, binds the tab
 * strip and hides the progress bar. Page fragments report each selection back through this
 * activity, which records it on that same model. The update button sets RESULT_OK and finishes
 * without attaching data, so the selections stay on the loaded model.
 */
package com.lorrinor.paginegialle.dream;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ProgressBar;

import com.astuetz.PagerSlidingTabStrip;
import com.lorrinor.paginegialle.dream.fragment.FilterListPageFragment;
import com.lorrinor.paginegialle.dream.manager.FilterDataSource;

import it.evrelio.mobile.core.model.Filter;
import it.evrelio.mobile.core.model.FullResult;
import it.evrelio.mobile.core.model.Request;

public class FilterActivity extends PGActivity
        implements FilterListPageFragment.OnListFragmentInteractionListener, FilterDataSource.FilterDataSourceListener {

    private Activity context;

    private ViewPager    pager;
    private ProgressBar  progressBar;
    private FilterDataSource.FilterModel  currentFilter;
    private PagerSlidingTabStrip tabs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter);
        context = this;

        Request request = (Request) getIntent().getSerializableExtra("ListingOnMapActivity.request");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar.setVisibility(View.VISIBLE);
        tabs =  (PagerSlidingTabStrip)findViewById(R.id.tabs);
        pager = (ViewPager) findViewById(R.id.pager);

        // Registering before starting the load means a callback delivered during
        // loadFiltersForRequest still reaches this activity.
        FilterDataSource.getInstance().addListener(this);
        FilterDataSource.getInstance().loadFiltersForRequest(request);

        findViewById(R.id.update_filter_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FilterActivity.this.setResult(Activity.RESULT_OK);
                FilterActivity.this.finish();
            }
        });

    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregistering while paused keeps load callbacks away from the views of an activity that
        // is not in front. onResume registers again.
        FilterDataSource.getInstance().removeListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        FilterDataSource.getInstance().addListener(this);
    }

    @Override
    public void onListFragmentSelectedFilter(Filter filter) {
        // This needs currentFilter to have been set by onFilterDataSourceFiltersLoaded. Pages only
        // exist after that callback, so any selection arrives once the model is present.
        currentFilter.addSelectedFilter(filter);
    }

    @Override
    public void onListFragmentDeselectFilter(Filter filter) {
        currentFilter.removeSelectedFilter(filter);
    }

    @Override
    public void onFilterDataSourceFiltersLoaded(FilterDataSource.FilterModel filter) {
        currentFilter = filter;
        // A new adapter over the fresh model replaces any earlier one. The tab strip is bound
        // after setAdapter because it reads titles and the page count from the pager's adapter.
        FilterViewPagerAdapter adapter = new FilterViewPagerAdapter(getSupportFragmentManager(), filter, FilterActivity.this);
        pager.setAdapter(adapter);

        tabs.setViewPager(pager);

        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onFilterDataSourceError() {
        // On error only the spinner is hidden, and the pager stays empty.
        progressBar.setVisibility(View.GONE);
    }

    /**
     * One page per entry of the model's filter list, titled with the entry's title.
     */
    class FilterViewPagerAdapter extends FragmentPagerAdapter {

        private FilterDataSource.FilterModel results;
        private FilterListPageFragment.OnListFragmentInteractionListener listener;

        public FilterViewPagerAdapter(FragmentManager fm, FilterDataSource.FilterModel results, FilterListPageFragment.OnListFragmentInteractionListener listener) {
            super(fm);
            this.results = results;
            this.listener = listener;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles and the page count both come from getFilters, so page N is titled with the
            // name of the Nth FullResult.
            FullResult res = results.getFilters().get(position);
            return res.getName();
        }

        @Override
        public Fragment getItem(int position) {
            // Each page receives the whole model plus its own index and picks its group from the
            // model.
            return FilterListPageFragment.newInstance(results, position, listener);
        }

        @Override
        public int getCount() {
            return this.results.getFilters().size();
        }
    }
}
