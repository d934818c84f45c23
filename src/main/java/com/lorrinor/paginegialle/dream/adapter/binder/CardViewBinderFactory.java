/*
 * Picks the row binder for a search response. Listing responses get the card listing binder with
 * buttons always on, and any other response gets the plain event binder.
 */
package com.lorrinor.paginegialle.dream.adapter.binder;

import android.content.Context;

import it.evrelio.mobile.core.model.PGListingResponse;
import it.evrelio.mobile.core.model.Response;
import it.evrelio.mobile.core.model.Sort;

public class CardViewBinderFactory extends ViewBinderFactory {

    public static ViewBinder from(final Context context, Response response) {

        ViewBinder binder = null;

        if (response instanceof PGListingResponse) {
            PGListingResponse pgListingResponse = (PGListingResponse) response;
            boolean showbuttons = true;
            // Distance is shown for any sort other than relevance, or for any search that is not
            // purely administrative. For a relevance sort on an administrative-only search, it is
            // shown only when the search is administrative and not outside the boundaries.
            boolean showdistance = (Sort.Id.relevance != response.getSortby() || !pgListingResponse.isAdministrativeOnlySearch()) || (pgListingResponse.isAdministrativeSearch() && !response.isOutsideBoundaries());
            binder = new ListingResultCardViewBinder(context, showbuttons, showdistance);
        } else {
            binder = new EventViewBinder(context);
        }

        return binder;
    }

}
