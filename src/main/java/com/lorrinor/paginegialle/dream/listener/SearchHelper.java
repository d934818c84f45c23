package com.lorrinor.paginegialle.dream.listener;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.lorrinor.paginegialle.dream.ListingOnMapActivity;
import com.lorrinor.paginegialle.dream.model.geo.GeoTarget;
import com.lorrinor.paginegialle.dream.model.recents.LoadRecentRequest;

import it.evrelio.mobile.core.model.Request;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the extras and the intent that open a search on the map screen.
 */
public class SearchHelper {

    /**
     * The extras that ListingOnMapActivity and its listing fragments read: the request, the label
     * shown as title, the ShinyStat action and the place searched.
     */
    public static Bundle getSearchBundle(Request request, String label, String action, GeoTarget target) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("ListingOnMapActivity.request", request);
        bundle.putString("ListingOnMapActivity.what", label);
        bundle.putString("ListingOnMapActivity.action", action);
        // The place goes under a key with the WhereSelectionActivity prefix, not the
        // ListingOnMapActivity one.
        bundle.putParcelable("WhereSelectionActivity.geo", target);
        return bundle;
    }

    public static Intent getMapActivityIntent(Activity activity, Bundle bundle) {
        // Building the intent already records the search as recent, even if the intent is never
        // started.
        addRecentSearch((Request) bundle.getSerializable("ListingOnMapActivity.request"));
        Intent intent = new Intent(activity, ListingOnMapActivity.class);
        intent.putExtras(bundle);
        return intent;
    }

    /**
     * Puts the search first in the recent searches that the recents' Ricerche tab lists.
     */
    private static void addRecentSearch(Request request) {
        LoadRecentRequest recents = new LoadRecentRequest("it.evrelio.mobile.recents.searches");
        List<Request> searches = new ArrayList<>(recents.loadContent());
        // The new search goes first. Nothing is removed or merged here, so a repeated search is
        // stored again.
        searches.add(0, request);
        recents.store(searches);
    }

    public static Intent getMapActivityIntent(Activity activity, Request request, String label, String action, GeoTarget target) {
        return getMapActivityIntent(activity, getSearchBundle(request, label, action, target));
    }

    public static void startMapIntent(Activity activity, Request request, String label, String action, GeoTarget target) {
        activity.startActivity(getMapActivityIntent(activity, request, label, action, target));
    }
}
