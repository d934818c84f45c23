/*
 * Background task that merges the given results into the recent results JSON kept in Config,
 * newest first, and writes it back under the same key.
 */
package com.lorrinor.paginegialle.dream.model.recents;

import android.os.AsyncTask;

import it.evrelio.core.service.Config;
import it.evrelio.mobile.core.model.FullResult;
import it.evrelio.mobile.core.model.Response;
import it.evrelio.mobile.core.service.Utils;

import java.util.ArrayList;

public class RecentPersister extends AsyncTask<FullResult, Void, Void>{
	
	private static int RECENT_RESULTS_LIMIT = 10;

	@Override
	protected Void doInBackground(FullResult... params) {
		final Config config = Config.getInstance();
		final String recentResults = config.get("it.evrelio.mobile.recents.results");
		Response savedData;
		if (Utils.isNotEmpty(recentResults)) {
			savedData = Response.fromString(recentResults);
		} else {
			savedData = new Response();
		}
		// Stored JSON without a results list gets an empty one, so entries can be added.
		if(savedData.getResults() == null){
			savedData.setResults(new ArrayList<FullResult>());
		}
		final ArrayList<FullResult> results = savedData.getResults();
		for (FullResult detail : params) {
			// Results without an id are skipped. For the others, saved entries with the same id
			// are removed before the new one goes to the front.
			if (detail.getId() != null) {
				for (int i = 0; i < results.size(); i++) {
					FullResult recent = results.get(i);
					if (detail.getId().equals(recent.getId()))
						results.remove(i);
				}
				results.add(0, detail);
				// E.g. nine saved results plus one new one make ten, so the entry at index 9 is
				// dropped.
				if (results.size() >= RECENT_RESULTS_LIMIT) {
					results.remove(RECENT_RESULTS_LIMIT - 1);
				}
			}
		}

		if (results != null) {
			final String data = savedData.toJson();
			config.set("it.evrelio.mobile.recents.results", data);
		}
		return null;
	}

}
