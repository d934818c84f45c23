/*
 * Runs a search for the key passed in the launching intent, shows a loader until the search engine
 * reports a final status, then fills a ListingPagerAdapter grid with the results. Results arrive
 * through an Observer on the DataResponse returned by the engine. If the response is already
 * complete, it is handled immediately instead. Errors and empty lists open an error screen and
 * finish the activity after a delay. The activity also acts as the adapter's action listener,
 * starting calls or navigation or sending requests to the phone app, and it cancels the pending
 * search and phone task on destroy.
 */
package it.seat.pg.wear.search.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.wearable.view.DotsPageIndicator;
import android.support.wearable.view.GridViewPager;
import android.view.KeyEvent;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.lorrinor.paginegialle.dream.R;

import it.seat.pg.wear.connectivity.SendRequest2PhoneAppTask;
import it.seat.pg.wear.search.model.DAOEngineFactory;
import it.seat.pg.wear.search.vm.DataResponse;
import it.seat.pg.wear.search.vm.SearchError;
import it.seat.pg.wear.ui.PgWearActivity;
import it.seat.pg.wear.utils.IntentUtils;
import it.seat.pg.wear.utils.WearUtils;
import it.evrelio.mobile.core.model.FullResult;
import it.evrelio.mobile.core.model.ListingResponse;
import it.evrelio.mobile.core.model.PGListingResponse;
import it.evrelio.mobile.core.model.Phone;
import it.evrelio.mobile.core.model.Request;
import it.evrelio.mobile.core.service.Utils;

import java.util.Observable;
import java.util.Observer;

public class ListingResultActivity extends PgWearActivity implements ListingPagerAdapter.OnViewActionListener {

    private static final String BUNDLE_KEY_SEARCH_KEY = "ListingResultActivity.searchKey";
    private static final String BUNDLE_KEY_SEARCH_TITLE = "ListingResultActivity.searchTitle";
    DotsPageIndicator mDotsPageIndicator;
    ViewAnimator mViewAnimator;

    private DataResponse mDataResponse;
    private Handler mHandler;
    private ListingPagerAdapter mAdapter;
    private TextView mProgressText;
    private SendRequest2PhoneAppTask mAction2PhoneTask;
    private GridViewPager mListingGrid;

    /**
     * The label is optional. Without it, the loader shows a generic loading text instead of one
     * naming the search.
     */
    public static Intent getIntent(Activity launchingActivity, String searchKey, String searchLabel) {

        Intent i = new Intent(launchingActivity, ListingResultActivity.class);
        Bundle b = getBundle(searchKey, searchLabel);

        i.putExtras(b);
        return i;
    }

    private static Bundle getBundle(String searchKey, String searchLabel) {
        Bundle b = new Bundle();

        b.putString(BUNDLE_KEY_SEARCH_KEY, searchKey);
        if (searchLabel != null) {
            b.putString(BUNDLE_KEY_SEARCH_TITLE, searchLabel);
        }
        return b;
    }

    private String getSearchTitle() {
        return getIntent().hasExtra(BUNDLE_KEY_SEARCH_TITLE) ?
                getString(R.string.pg_wear_loading, getIntent().getStringExtra(BUNDLE_KEY_SEARCH_TITLE)) :
                getString(it.evrelio.R.string.loading);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The handler is tied to the main looper so the delayed finish after an error runs on the
        // UI thread.
        mHandler = new Handler(getMainLooper());
        setContentView(R.layout.activity_listing);

        fetchViews();
        // The search must start after fetchViews, because a search that is already complete calls
        // onResultUpdate at once, and that uses the view animator and grid.
        startSearch();

        setupPageChangeListener();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Keys go to the grid first. NAVIGATE_OUT closes the screen only once results are shown
        // and the grid did not consume the key.
        if (!isLoading() && !mListingGrid.onKeyDown(keyCode, event)) {

            switch (keyCode) {
                case KeyEvent.KEYCODE_NAVIGATE_OUT:
                    finish();
                    return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    private void fetchViews() {

        mListingGrid = (GridViewPager) findViewById(R.id.listing_results);
        mViewAnimator = (ViewAnimator) findViewById(R.id.listing_layout);
        mProgressText = (TextView) findViewById(R.id.listing_progress_title);
        mDotsPageIndicator = (DotsPageIndicator) findViewById(R.id.listing_dots);

        mProgressText.setText(getSearchTitle());
    }

    private void setupPageChangeListener() {
        mListingGrid.setAdapter(mAdapter);

        mDotsPageIndicator.setPager(mListingGrid);
    }

    @Override
    protected void onDestroy() {
        // Cancels the search and detaches the observer, so a late result cannot update a destroyed
        // activity. The phone task is cancelled for the same reason.
        if (mDataResponse != null) {
            DAOEngineFactory.getEngine().cancelSearch(mDataResponse);
            if (mSearchObserver != null) {
                mDataResponse.deleteObserver(mSearchObserver);
            }
        }
        mDataResponse = null;

        if (mAction2PhoneTask != null) {
            mAction2PhoneTask.cancel(true);
            mAction2PhoneTask = null;
        }
        super.onDestroy();
    }

    private void startSearch() {
        final String searchKey = getIntent().getStringExtra(BUNDLE_KEY_SEARCH_KEY);

        mDataResponse = DAOEngineFactory.getEngine().search(searchKey);
        // -1: search still in progress
        if (mDataResponse.getStatus() == -1) {
            mDataResponse.addObserver(mSearchObserver);
        } else {
            onResultUpdate();
        }
    }

    /**
     * Child 1 of the animator is the results grid and child 0 is the loader. Any child other than
     * 1 counts as loading.
     */
    public boolean isLoading() {
        return mViewAnimator.getDisplayedChild() != 1;
    }

    public void setLoading(boolean showLoader) {
        mViewAnimator.setDisplayedChild(showLoader ?
                0 :
                1);
    }

    public void enterErrorMode(final int descriptionRes) {
        IntentUtils.startErrorScreen(this, getString(descriptionRes));
        WearUtils.finishDelayed(mHandler, this);
    }

    private void onEmptyList() {
        final String descriptionRes = getString(R.string.result_none_found_title);
        IntentUtils.startErrorScreen(this, descriptionRes);
        WearUtils.finishDelayed(mHandler, this);
    }

    private Observer mSearchObserver = new Observer() {
        @Override
        public void update(Observable observable, Object data) {
            onResultUpdate();
        }
    };

    /**
     * A status of -1 means still in progress and keeps the loader up. 0 is success and carries a
     * PGListingResponse. Any other value is mapped to an error message through SearchError.
     */
    void onResultUpdate() {
        if (mDataResponse == null || mDataResponse.getStatus() == -1) {
            setLoading(true);
            return;
        }

        switch (mDataResponse.getStatus()) {
            case 0:
                PGListingResponse listingResponse = (PGListingResponse) mDataResponse.getResponse();
                onDataLoaded(listingResponse);
                break;

            default:
                enterErrorMode(SearchError.toErrorStringRes(mDataResponse.getStatus()));
                break;
        }
        // The observer is removed after the first final status, so results are bound or an error
        // is shown only once.
        mDataResponse.deleteObserver(mSearchObserver);
    }

    private void onDataLoaded(ListingResponse listingResponse) {

        if (Utils.isEmpty(listingResponse.getResults())) {
            onEmptyList();
        } else {
            // A fresh adapter is made for each result set. The grid's adapter is replaced rather
            // than updated.
            mAdapter = new ListingPagerAdapter(this, this);
            mAdapter.setData(listingResponse.getRequest(), listingResponse.getResults());

            mListingGrid.setAdapter(mAdapter);

            setLoading(false);
        }
    }


    @Override
    public void onClickContinueSearchOnPhone(Request searchRequest) {
        mAction2PhoneTask = new SendRequest2PhoneAppTask(this, true);
        mAction2PhoneTask.execute(searchRequest);
    }

    @Override
    public void onClickOpenDetailOnPhone(Request request) {
        mAction2PhoneTask = new SendRequest2PhoneAppTask(this, false);
        mAction2PhoneTask.execute(request);
    }

    @Override
    public void onClickNavigate(FullResult result) {
        // startNavigator and startCallIntent report whether an activity was started. Only then is
        // the grid reset.
        if (IntentUtils.startNavigator(this, result)) {
            onActionSuccessfullySent(false);
        }
    }

    @Override
    public void onClickCall(Phone phone) {
        if (IntentUtils.startCallIntent(this, phone.getNumber())) {
            onActionSuccessfullySent(false);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results to the pending phone task, which may have launched an activity of its
        // own.
        if (mAction2PhoneTask != null) {
            mAction2PhoneTask.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * With finish true, the result is set to RESULT_OK and the screen closes. Otherwise the grid
     * returns to column 0, the result card, of the current row. Nothing happens while the activity
     * is already finishing.
     */
    public void onActionSuccessfullySent(boolean finish) {
        if (!isFinishing()) {
            if (finish) {
                setResult(Activity.RESULT_OK);
                finish();
            } else {
                mListingGrid.setCurrentItem(mListingGrid.getCurrentItem().y, 0);
            }
        }
    }
}
