/*
 * Keeps one shared cache of featured filters for each search request, along with the user's
 * selection, until clear(). loadFiltersForRequest answers from the cache or starts a single server
 * task per request. onTaskCompleted turns a non-empty OK response into a FilterModel, caches it,
 * and tells every listener. Every listener hears every load and every failure, whatever request it
 * was interested in. Requests are matched with find(), which compares them by equals, in both the
 * cache and the map of running tasks.
 */
package com.lorrinor.paginegialle.dream.manager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import it.evrelio.core.task.BackgroundParseMwrapper;
import it.evrelio.core.task.GenericTaskListener;
import it.evrelio.mobile.core.model.Filter;
import it.evrelio.mobile.core.model.FullResult;
import it.evrelio.mobile.core.model.Request;
import it.evrelio.mobile.core.model.Response;

/**
 * The featured filters of a search ("featuredfilters"), loaded once a request and kept with the
 * user's choice until clear(); listeners hear of each load.
 */
public class FilterDataSource implements GenericTaskListener<Response> {

    public interface FilterDataSourceListener {
        void onFilterDataSourceFiltersLoaded(FilterModel model);

        void onFilterDataSourceError();
    }

    /**
     * The filter groups of a search, each a FullResult with its filters, and the ones selected.
     */
    public static class FilterModel {
        /**
         * The filter groups as the response gave them; each group is a FullResult holding its
         * filters.
         */
        private final List<FullResult> filters;
        /** The selected filters by id, in the order chosen. */
        private final Map<String, Filter> selected = new LinkedHashMap<>();

        FilterModel(List<FullResult> filters) {
            this.filters = filters;
        }

        public List<FullResult> getFilters() {
            return filters;
        }

        public List<Filter> getSelectedFilters() {
            // Returns a copy, so changes to the returned list don't alter the selection.
            return new ArrayList<>(selected.values());
        }

        public boolean isFilterSelected(Filter filter) {
            return selected.containsKey(filter.getId());
        }

        public void addSelectedFilter(Filter filter) {
            // Keyed by id, so adding a filter that is already selected keeps a single entry in its
            // first position, because a LinkedHashMap keeps insertion order when a key is put
            // again.
            selected.put(filter.getId(), filter);
        }

        public void removeSelectedFilter(Filter filter) {
            selected.remove(filter.getId());
        }
    }

    /**
     * One instance is shared by every caller of getInstance, so cached models outlive any single
     * screen until clear().
     */
    private static FilterDataSource sInstance;

    private final List<FilterDataSourceListener> listeners = new ArrayList<>();
    /**
     * Looked up only through find(). It returns the stored key object itself, so get finds the
     * entry the map filed under that key. When no key matches, get(null) returns null.
     */
    private final Map<Request, FilterModel> models = new HashMap<>();
    private final Map<Request, BackgroundParseMwrapper<Response>> loading = new HashMap<>();

    public static synchronized FilterDataSource getInstance() {
        if (sInstance == null) {
            sInstance = new FilterDataSource();
        }
        return sInstance;
    }

    public void addListener(FilterDataSourceListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(FilterDataSourceListener listener) {
        listeners.remove(listener);
    }

    /**
     * Answers at once when the filters of this request are known, else asks the server once.
     */
    public void loadFiltersForRequest(Request request) {
        FilterModel model = models.get(find(models.keySet(), request));
        if (model != null) {
            // Iterates over a copy, so a listener may add or remove listeners during the callback.
            for (FilterDataSourceListener listener : new ArrayList<>(listeners)) {
                listener.onFilterDataSourceFiltersLoaded(model);
            }
        } else if (find(loading.keySet(), request) == null) {
            BackgroundParseMwrapper<Response> server = new BackgroundParseMwrapper<>(Response.class);
            // Put in loading before process starts, so onTaskCompleted and onTaskFailed can match
            // the request.
            loading.put(request, server);
            server.addListener(this);
            server.process(request);
        }
    }

    public FilterModel getFiltersForRequest(Request request) {
        return models.get(find(models.keySet(), request));
    }

    public boolean hasFiltersForRequest(Request request) {
        FilterModel model = getFiltersForRequest(request);
        // True only for a loaded model with at least one filter group.
        return model != null && model.getFilters() != null && !model.getFilters().isEmpty();
    }

    public void clear() {
        // Each running task loses this listener and is cancelled, so no late answer fills the
        // cache after clear.
        for (BackgroundParseMwrapper<Response> server : loading.values()) {
            server.removeListener(this);
            server.cancel(true);
        }
        loading.clear();
        models.clear();
    }

    @Override
    public void onTaskCompleted(Request request, Response data) {
        // An answer whose request is no longer loading, for example after clear, is dropped
        // without telling the listeners.
        Request key = find(loading.keySet(), request);
        if (key == null) {
            return;
        }
        loading.remove(key);
        // the filter groups are the results: a FullResult each, named, with its filters
        if (data == null || !data.isOk() || data.getResults() == null || data.getResults().isEmpty()) {
            // The key is already removed, so onTaskFailed finds nothing to remove and only reports
            // the error.
            onTaskFailed(request);
            return;
        }
        FilterModel model = new FilterModel(data.getResults());
        models.put(key, model);
        for (FilterDataSourceListener listener : new ArrayList<>(listeners)) {
            listener.onFilterDataSourceFiltersLoaded(model);
        }
    }

    @Override
    public void onTaskFailed(Request request) {
        // No model is cached on failure, so a later loadFiltersForRequest asks the server again.
        Request key = find(loading.keySet(), request);
        if (key != null) {
            loading.remove(key);
        }
        for (FilterDataSourceListener listener : new ArrayList<>(listeners)) {
            listener.onFilterDataSourceError();
        }
    }

    /** Request has equals and no hashCode, so the maps are searched by equals. */
    private static Request find(Set<Request> keys, Request request) {
        // A linear scan with equals, so each lookup costs one comparison per request held.
        for (Request key : keys) {
            if (key.equals(request)) {
                return key;
            }
        }
        return null;
    }
}
