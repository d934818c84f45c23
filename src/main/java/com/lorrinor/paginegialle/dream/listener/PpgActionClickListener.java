package com.lorrinor.paginegialle.dream.listener;

import android.view.View;

import com.lorrinor.paginegialle.dream.utils.IntentUtils;

import java.util.List;

import it.evrelio.mobile.core.model.FullResult;

/**
 * The call button shown when a search finds nothing: it calls the first phone of the results
 * that came with the answer.
 */
public class PpgActionClickListener implements View.OnClickListener {

    private final List<FullResult> results;

    public PpgActionClickListener(List<FullResult> results) {
        this.results = results;
    }

    @Override
    public void onClick(View v) {
        // Results without phones are skipped, and the first phone of the first result that has one
        // is called. If no result has a phone, nothing happens.
        for (FullResult result : results) {
            if (result.getPhones() != null && !result.getPhones().isEmpty()) {
                IntentUtils.startCallIntent(v.getContext(), result.getPhones().get(0).getNumber());
                return;
            }
        }
    }
}
