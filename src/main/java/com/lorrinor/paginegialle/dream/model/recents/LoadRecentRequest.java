package com.lorrinor.paginegialle.dream.model.recents;

import it.evrelio.mobile.core.model.RecentSearches;
import it.evrelio.mobile.core.model.Request;

import java.util.Collections;
import java.util.List;

/**
 * Stores recent searches as one RecentSearches JSON under the given key.
 */
public class LoadRecentRequest extends LoadRecentContent<List<Request>, String> {
	
	public LoadRecentRequest(final String key) {
		super(new BaseConfigDataLoader<List<Request>>(key) {
			@Override
			public List<Request> parseContent(String content) {
				final List<Request> requests;
				if (content != null && !content.isEmpty()) {
					final RecentSearches r = RecentSearches.fromJson(content);
					requests = r.getAll();
				} else {
					requests = Collections.emptyList();
				}
				return requests;
			}

			@Override
			public String serializeContent(List<Request> data) {
				final RecentSearches recentSearches = new RecentSearches();
				for (int i = data.size() - 1; i >= 0; i--) {
					// The list comes newest first and addRecentSearch puts each search in front,
					// so it is added from the end to keep its order.
					recentSearches.addRecentSearch(data.get(i));
				}
				return recentSearches.toJson();
			}
		});
	}
}
