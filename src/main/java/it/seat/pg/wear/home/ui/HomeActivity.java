/*
 * Watch home screen that lists recent searches and categories, starts searches from list clicks,
 * voice input or search intents, and routes their sub-activity results. A click builds a
 * HomeSearchCategory or HomeSearchWhat and fires it. The builder then calls back onSearchFired or
 * onSearchNeedLocation, which start the listing screen or the location-waiting screen for a
 * result. mSearchParams holds the fired builder as a lock until onSearchDone clears it, so further
 * clicks are ignored while a search is pending. List content comes from a loader, and a
 * ViewAnimator switches between the loading child and the list.
 */
package it.seat.pg.wear.home.ui;

import android.app.Activity;
import android.app.ActivityOptions;
import android.app.LoaderManager;
import android.app.SearchManager;
import android.content.Intent;
import android.content.Loader;
import android.os.Build;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ViewAnimator;

import com.lorrinor.paginegialle.dream.R;

import it.seat.mobile.pg.settings.model.Categories;
import it.seat.pg.wear.home.presenter.HomeSearchBuilder;
import it.seat.pg.wear.home.presenter.HomeSearchCallback;
import it.seat.pg.wear.home.presenter.HomeSearchCategory;
import it.seat.pg.wear.home.presenter.HomeSearchWhat;
import it.seat.pg.wear.home.presenter.IntentDetectorSearchIntent;
import it.seat.pg.wear.home.presenter.IntentHandling;
import it.seat.pg.wear.home.vm.HomeItemVm;
import it.seat.pg.wear.home.vm.HomeItemVmLoader;
import it.seat.pg.wear.location.ui.WaitingLocationActivity;
import it.seat.pg.wear.location.ui.WithGpsActivity;
import it.seat.pg.wear.search.ui.ListingResultActivity;
import it.seat.pg.wear.ui.widget.HeaderEntryOnScrollListener;
import it.seat.pg.wear.ui.widget.InsetsWearableListView;
import it.seat.pg.wear.utils.IntentUtils;
import it.evrelio.core.service.Config;
import it.evrelio.core.shiny.ShinyStat;
import it.evrelio.core.utils.Ln;

import java.util.List;

public class HomeActivity extends WithGpsActivity implements LoaderManager.LoaderCallbacks<List<HomeItemVm>>,
        ActivityCompat.OnRequestPermissionsResultCallback,
        HomeSearchCallback, HomeListAdapter.OnHomeItemClickListener {

    private HomeListAdapter mCategoryAdapter;
    private InsetsWearableListView mCategoryListView;
    private ViewAnimator mViewAnimator;
    private HeaderEntryOnScrollListener mHeaderScrollListener;
    private View mTransitionBg;
    private View mSpeechBtn;
    /**
     * Non-null while a search is pending; it is reused after a location result to fire the same
     * search again.
     */
    private HomeSearchBuilder mSearchParams;
    private IntentHandling.IntentDelegate mIntentDelegate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Detectors must be registered before handleIntent runs below. fetchViews must precede
        // loadCategories and associateVoiceRecognition, which use the list view and speech button
        // it looks up.
        addIntentDetectors();
        fetchViews();
        loadCategories();
        associateVoiceRecognition();
        // The launch intent gets the same handling as later ones delivered to onNewIntent.
        handleIntent(getIntent());
        traceShinyOnCreate();
    }

    private void traceShinyOnCreate() {
        String fonte = ShinyStat.getFonte(getIntent(), null);
        ShinyStat.getInstance().trace(ShinyStat.RequestBuilder.builder()
                .start("N0,H1,C1", "1")
                .fonte(fonte)
                .build());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any pending search lock along with the activity.
        onSearchDone();
    }

    /**
     * Convenience method to forward focus related key events that might be triggered from the
     * crown on a watch to the WearableListView widget.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While the loading child is shown, the key gets default handling; otherwise it is
        // forwarded to the list.
        if (isLoading())
            return super.onKeyDown(keyCode, event);
        else
            return mCategoryListView.onKeyDown(keyCode, event);
    }

    private void loadCategories() {
        // The adapter starts with no data, so it reports zero items until onLoadFinished supplies
        // the list.
        mCategoryAdapter = new HomeListAdapter(this, null, this);
        mCategoryListView.setClickListener(mCategoryAdapter);
        // Shows the loading child until onLoadFinished switches to the list.
        setLoading(true);
        // Loader id 0 with no arguments; onCreateLoader builds the HomeItemVmLoader for it.
        getLoaderManager().initLoader(0, null, this);
    }


    private void fetchViews() {
        mViewAnimator = (ViewAnimator) findViewById(R.id.category_layout);
        mTransitionBg = findViewById(R.id.view_listing_bg);
        mCategoryListView = (InsetsWearableListView) findViewById(R.id.category_list);
        mSpeechBtn = findViewById(R.id.category_list_header);
        // The speech button, looked up under the list-header id, is handed to the scroll listener
        // together with the list.
        mHeaderScrollListener = new HeaderEntryOnScrollListener(mSpeechBtn, mCategoryListView);
        mCategoryListView.addOnScrollListener(mHeaderScrollListener);
    }

    private void associateVoiceRecognition() {
        mSpeechBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                IntentUtils.startSpeechRecognizer(HomeActivity.this, getString(R.string.pg_search_speak_title));
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        // Intents are dispatched only when the permission delegate reports its permissions;
        // otherwise this method drops the intent without keeping it.
        if(this.getPermissionDelegate().hasPermissions())
            mIntentDelegate.onNewIntent(intent);

        Ln.d("HomeActivity", Config.getInstance().get("ListingResultActivity.PREF_AMBIENTSEARCH"));
    }

    private void addIntentDetectors() {
        if (mIntentDelegate == null) {
            mIntentDelegate = new IntentHandling.IntentDelegate();
        }
        // A matching search intent runs a free-text search on its SearchManager.QUERY extra.
        mIntentDelegate.add(new IntentDetectorSearchIntent(new IntentHandling.OnIntentDetected() {
            @Override
            public void onIntentDetected(Intent intent) {
                onSpeech(intent.getStringExtra(SearchManager.QUERY));
            }
        }));
    }

    @Override
    public void onCategoryClick(HomeListItemLayout clickedItem, Categories.Category category) {
        // Ignored while an earlier search is still pending; onSearchDone releases the lock.
        if (mSearchParams == null) {
            // fire returns the builder itself, so the chain leaves the fired builder in
            // mSearchParams.
            mSearchParams = new HomeSearchCategory(this)
                    .category(category).searchTitle(category.getName())
                    .transitionView(getSearchTransitionOptions(clickedItem)).fire();
        }
    }

    @Override
    public void onWhatClick(HomeListItemLayout clickedItem, String whatText) {
        if (mSearchParams == null) {
            mSearchParams = new HomeSearchWhat(this)
                    .whatText(whatText).searchTitle(whatText)
                    .transitionView(getSearchTransitionOptions(clickedItem)).fire();
        }
    }

    void onSpeech(String whatValue) {
        // A null item makes getSearchTransitionOptions return null, so voice and intent searches
        // start without a shared-element transition.
        onWhatClick(null, whatValue);
    }

    private Bundle getSearchTransitionOptions(HomeListItemLayout sharedTransitionView) {
        Bundle transitionOptions = null;
        // Transition names and scene transitions need API 21. Below it, or without a clicked item,
        // the options stay null and the target activity opens normally.
        if (sharedTransitionView != null && Build.VERSION.SDK_INT >= 21) {
            // Only the background is shared with the listing screen
            Pair<View, String> bg2bg = Pair.create(mTransitionBg, mTransitionBg.getTransitionName());
            Pair<View, String> btn2btn = Pair.create(sharedTransitionView.getCircleView(), sharedTransitionView.getCircleView().getTransitionName());
            Pair<View, String> text2text = Pair.create(sharedTransitionView.getNameView(), sharedTransitionView.getNameView().getTransitionName());

            transitionOptions = ActivityOptions.makeSceneTransitionAnimation(
                    this, bg2bg
            ).toBundle();
        }
        return transitionOptions;
    }

    @Override
    public void onSearchNeedLocation(Bundle transitionOptions) {
        Intent waitingActivity = new Intent(this, WaitingLocationActivity.class);
        // Request code 65 routes the waiting screen's result to onPickLocationActivityResult.
        ActivityCompat.startActivityForResult(this,
                waitingActivity, 65, transitionOptions);
    }

    @Override
    public void onSearchFired(Bundle transitionOptions, String key, String searchTitle) {
        Intent listingActivity = ListingResultActivity.getIntent(this, key, searchTitle);
        // Request code 50 routes the listing result to onPickResultActivityResult.
        ActivityCompat.startActivityForResult(this,
                listingActivity, 50, transitionOptions);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Code 18 is handled as a speech-recognition result; other codes are not handled here.
            case 18:
                onSpeechActivityResult(resultCode, data);
                break;
            case 50:
                onPickResultActivityResult(resultCode);
                break;
            case 65:
                onPickLocationActivityResult(resultCode, data);
                break;
        }
    }

    private void onPickResultActivityResult(int resultCode) {
        // Any listing result releases the search lock, and RESULT_OK also closes the home screen.
        onSearchDone();
        if (resultCode == Activity.RESULT_OK) {
            finish();
        }
    }

    private void onPickLocationActivityResult(int resultCode, Intent data) {
        // A successful wait reruns fire on the same builder, which rereads the last location, so a
        // location that is still missing opens the waiting screen again.
        if (resultCode == Activity.RESULT_OK
                && mSearchParams != null
                && data.hasExtra("WaitingLocationActivity.location")) {
            // required location is available,
            // continue
            mSearchParams.fire();
        } else {
            // cancelled by user or error or not acceptable location provider
            onSearchDone();
        }
    }

    private void onSpeechActivityResult(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK && data.hasExtra(RecognizerIntent.EXTRA_RESULTS)) {
            List<String> results = data.getStringArrayListExtra(
                    RecognizerIntent.EXTRA_RESULTS);
            // Only the first recognition result is used; an empty list or a blank first entry
            // starts nothing.
            if (results.size() > 0 && !TextUtils.isEmpty(results.get(0))) {
                onSpeech(results.get(0));
            }
            // The search just started stays locked until its listing or location result comes
            // back, as for a click; a cancelled recognition leaves mSearchParams untouched.
        }
    }

    private void onSearchDone() {
        mSearchParams = null;
    }

    private boolean isLoading() {
        // Child 0 is the loading view and child 1 the list, matching setLoading.
        return mViewAnimator.getDisplayedChild() == 0;
    }

    public void setLoading(boolean loading) {
        mViewAnimator.setDisplayedChild(loading ? 0 : 1);
    }

    //region Loader CallBacks
    @Override
    public Loader<List<HomeItemVm>> onCreateLoader(int id, Bundle args) {
        return new HomeItemVmLoader(this);
    }

    @Override
    public void onLoadFinished(Loader<List<HomeItemVm>> loader, List<HomeItemVm> homeItemVms) {
        // Set the categories in the list
        if (mCategoryListView.getAdapter() == null) {
            // The adapter is attached on the first load only; later loads just replace its data.
            mCategoryListView.setAdapter(mCategoryAdapter);
        }
        // setData notifies the list, and setLoading(false) then reveals it.
        mCategoryAdapter.setData(homeItemVms);
        setLoading(false);
    }

    @Override
    public void onLoaderReset(Loader<List<HomeItemVm>> loader) {
    }
    //endregion
}
