package com.lorrinor.paginegialle.dream.listener;

import android.os.Bundle;

import it.evrelio.core.model.Position;
import it.evrelio.mobile.core.model.Request;

/**
 * Builds the extras that open a listing's detail on the map screen.
 */
public class DetailListener {

    /** The request of the detail (or of the search it comes from) and the ShinyStat action. */
    public static Bundle getSearchBundle(Request request, String action) {
        Bundle bundle = new Bundle();
        // The request and action keys are the same as in SearchHelper.getSearchBundle, so the map
        // screen reads both bundles alike.
        bundle.putSerializable("ListingOnMapActivity.request", request);
        bundle.putString("ListingOnMapActivity.action", action);
        return bundle;
    }

    /** As above, for a detail known only by its request: the map shows the position, if any. */
    public static Bundle getSearchBundle(Request request, Position position, String action) {
        Bundle bundle = getSearchBundle(request, action);
        // The position may be null, and is then stored as null.
        bundle.putParcelable("ListingOnMapActivity.detail", position);
        return bundle;
    }
}
