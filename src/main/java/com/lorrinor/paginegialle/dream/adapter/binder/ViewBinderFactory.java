/*
 * Chooses the binder for a response or a single result: listing binders for PG listing responses
 * and FullResults, EventViewBinder for anything else.
 */
package com.lorrinor.paginegialle.dream.adapter.binder;

import android.content.Context;

import it.evrelio.mobile.core.model.FullResult;
import it.evrelio.mobile.core.model.PGListingResponse;
import it.evrelio.mobile.core.model.Response;
import it.evrelio.mobile.core.model.Result;
import it.evrelio.mobile.core.model.Sort;

public class ViewBinderFactory {


    public static ViewBinder from(Context context, Response response) {
        ViewBinder binder;
        if (response instanceof PGListingResponse) {
            PGListingResponse pgListingResponse = (PGListingResponse) response;
            //show distance unless sorted by relevance
            boolean showdDistance = !(Sort.Id.relevance == response.getSortby()) ||
                    //or the search is not administrative only, or is administrative and inside boundaries
                    !pgListingResponse.isAdministrativeOnlySearch() || (pgListingResponse.isAdministrativeSearch() && !(response.isOutsideBoundaries()));
            binder = new ListingResultViewBinder(context, true, showdDistance);
        } else {
            binder = new EventViewBinder(context);
        }
        return binder;

    }
    /**
     * A single FullResult always gets buttons and distance.
     */
    public static ViewBinder from(Context context,Result response) {
        if(response instanceof FullResult){
            return new ListingResultViewBinder(context,true, true);
        }else{
            return new EventViewBinder(context);
        }

    }

}
