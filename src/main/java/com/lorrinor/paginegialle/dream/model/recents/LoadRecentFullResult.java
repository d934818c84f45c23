package com.lorrinor.paginegialle.dream.model.recents;

import it.evrelio.mobile.core.model.FullResult;
import it.evrelio.mobile.core.model.Response;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stores the recent results as one serialized Response under the given key.
 */
public class LoadRecentFullResult extends LoadRecentContent<List<FullResult>, String> {

	public LoadRecentFullResult(final String key) {
		super(new BaseConfigDataLoader<List<FullResult>>(key) {

			@Override
			public List<FullResult> parseContent(String content) {
				List<FullResult> results;
				// Null, empty or unparsable content gives an immutable empty list.
				Response r = content != null && !content.isEmpty() ? Response.fromString(content) : null;
				if (r != null) {
					results = r.getResults();
				} else {
					results = Collections.emptyList();
				}
				return results;
			}

			@Override
			public String serializeContent(List<FullResult> data) {
				final Response r = new Response();
				// A List that is not an ArrayList is copied into a new ArrayList.
				r.setResults(data == null || data instanceof ArrayList
						? (ArrayList<FullResult>) data : new ArrayList<FullResult>(data));
				return r.toJson();
			}
		});
	}
	
}
