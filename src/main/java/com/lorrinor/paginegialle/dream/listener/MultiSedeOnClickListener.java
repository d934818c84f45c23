/*
 * On click, starts a "searchpg" search by the result's id and opens it on the map screen. The
 * search is labelled with the business's name and the action "SEDI", and it gets an empty
 * GeoTarget. The stored context is cast to Activity, because SearchHelper needs an Activity to
 * start the screen.
 */
package com.lorrinor.paginegialle.dream.listener;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.lorrinor.paginegialle.dream.model.geo.GeoTarget;

import it.evrelio.mobile.core.model.FullResult;
import it.evrelio.mobile.core.model.Request;

/**
 * Opens the list of the other offices of a business: a search by the business's id.
 */
public class MultiSedeOnClickListener implements View.OnClickListener {

    private final Context context;
    private final FullResult result;

    public MultiSedeOnClickListener(Context context, FullResult result) {
        this.context = context;
        this.result = result;
    }

    @Override
    public void onClick(View v) {
        Request request = new Request("searchpg");
        request.setParam("id", result.getId());
        SearchHelper.startMapIntent((Activity) context, request, result.getName(), "SEDI", new GeoTarget());
    }
}
