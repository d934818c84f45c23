package it.seat.pg.wear.home.vm;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Pair;

import it.seat.mobile.pg.settings.SettingsManager;
import it.seat.mobile.pg.settings.model.Categories;
import it.seat.mobile.pg.settings.model.Categories.Category;
import it.seat.pg.wear.search.model.WearRecents;
import it.evrelio.core.service.Config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HomeItemVmLoader extends AsyncTaskLoader<List<HomeItemVm>> {
    private SharedPreferences.OnSharedPreferenceChangeListener mObserver;
    private List<HomeItemVm> mData;

    public HomeItemVmLoader(Context context) {
        super(context);
    }

    @Override
    public List<HomeItemVm> loadInBackground() {
        List<HomeItemVm> homeItemVms = null;
        // recent items first, then the selected categories
        if (!isLoadInBackgroundCanceled()) {
            List<HomeItemVm> catItems = new ArrayList<>();
            // Fills catItems and returns the same categories keyed by search key, so recents can
            // be resolved against them.
            HashMap<String, Category> cat2Hash = getCatItems(catItems);
            // Recents come first in the returned list and the selected categories are appended
            // after them.
            homeItemVms = getRecentItems(cat2Hash);
            homeItemVms.addAll(catItems);
        }
        return homeItemVms;
    }

    private List<HomeItemVm> getRecentItems(HashMap<String, Category> cat2Hash) {
        List<HomeItemVm> items = new ArrayList<>();

        // get corresponding recent
        ArrayList<Pair<Integer, String>> recents = WearRecents.getRecents();
        for(Pair<Integer, String> rec : recents) {
            // Kind 1 is a category recent, matched by search key; any other kind is shown as voice
            // text.
            switch(rec.first.intValue()) {
                case 1:
                    Category cat = cat2Hash.get(rec.second);
                    // A recent category no longer among the selected ones is dropped, not shown.
                    if(cat != null) items.add(new HomeItemRecentCatVm(cat));
                    break;
                default:
                    items.add(new HomeItemRecentVoiceVm(rec.second));
                    break;
            }
        }

        return items;
    }

    private HashMap<String, Category> getCatItems(List<HomeItemVm> catItems) {
        // Settings must be initialised before the selected categories are read.
        SettingsManager.initSettings();
        HashMap<String, Category> cat2Hash = new HashMap<>();

        // selected categories, indexed by their search key
        List<Category> selectedCat = SettingsManager.settingsManager().getSelectedCategories();

        // Icons are fetched here on the loader thread, before the items are built, so getIconRes
        // can return them.
        Categories.fetchIcons(selectedCat, getContext(), 0);

        for(Category cat : selectedCat) {
            // A duplicate search key keeps the last category in the map but still adds an item for
            // each.
            cat2Hash.put(cat.getSearch(), cat);
            catItems.add(new HomeItemCatVm(cat));
        }

        return cat2Hash;
    }

    @Override
    public void deliverResult(List<HomeItemVm> data) {
        // Results arriving after reset are discarded instead of being kept in mData.
        if (isReset()) {
            // An async query came in while the loader is reset
            releaseResources(data);
            return;
        }
        List<HomeItemVm> oldData = mData;
        mData = data;

        if (isStarted()) {
            // If the Loader is in a started state, deliver the results to the
            // client. The superclass method does this for us.
            super.deliverResult(data);
        }

        // Invalidate the old data as we don't need it any more.
        if (oldData != null && oldData != data) {
            releaseResources(oldData);
        }
    }

    @Override
    protected void onStartLoading() {
        if (mData != null) {
            // Deliver any previously loaded data immediately.
            deliverResult(mData);
        }
        // Register the observers that will notify the Loader when changes are made.
        if(null == mObserver) {
            attachObserver();
        }

        // Reloads when a watched preference changed while stopped, or when nothing is cached yet.
        if (takeContentChanged() || mData == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    protected void onReset() {
        onStopLoading();

        // At this point we can release the resources associated with 'mData'.
        if (mData != null) {
            releaseResources(mData);
            mData = null;
        }

        // The Loader is being reset, so we should stop monitoring for changes.
        if (mObserver != null) {
            detachObserver();
        }
    }

    @Override
    public void onCanceled(List<HomeItemVm> data) {
        super.onCanceled(data);
        releaseResources(data);
    }

    private void releaseResources(List<HomeItemVm> data) {
    }

    private void attachObserver() {
        mObserver = new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String s) {
                // Only the home categories and wear recents keys trigger a reload; other
                // preference changes are ignored.
                if("pref_home_categories".equals(s) || "it.evrelio.mobile.recents.wearsearch".equals(s)) {
                    onContentChanged();
                }
            }
        };
        // register to follow on pref settings
        Config.getInstance().registerChangeListener(mObserver);
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getContext());
        pref.registerOnSharedPreferenceChangeListener(mObserver);
    }

    private void detachObserver() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getContext());
        pref.unregisterOnSharedPreferenceChangeListener(mObserver);
        Config.getInstance().unregisterOnSharedPreferenceChangeListener(mObserver);
        mObserver = null;
    }
}
