/*
 * Template for a home-screen search that callers configure by chaining transitionView, searchTitle
 * and the subclass's own query setter, then call fire. fire reads the last known location into
 * lastLocation. With a location, it hands the callback the key of the DataResponse built by the
 * subclass and then runs the subclass hook. Without one, it asks the callback to obtain a location
 * first.
 */
package it.seat.pg.wear.home.presenter;

import android.location.Location;
import android.os.Bundle;

import it.seat.pg.wear.location.model.WearLocationManager;
import it.seat.pg.wear.search.vm.DataResponse;

public abstract class HomeSearchBuilder {
    private HomeSearchCallback homeActivity;
    private String searchTitle;
    private Bundle transitionOptions;
    protected Location lastLocation;

    public HomeSearchBuilder(HomeSearchCallback mActivity) {
        this.homeActivity = mActivity;
    }

    public HomeSearchBuilder transitionView(Bundle transitionOptions) {
        this.transitionOptions = transitionOptions;
        return this;
    }

    public HomeSearchBuilder searchTitle(String title) {
        this.searchTitle = title;
        return this;
    }

    public HomeSearchBuilder fire() {
        // lastLocation is set before buildSearch runs because subclasses pass it to the search
        // engine, and fire may be called again later, which rereads it.
        lastLocation = WearLocationManager.getInstance().getLastLocation();
        if (lastLocation != null) {
            homeActivity.onSearchFired(transitionOptions, buildSearch().getKey(), searchTitle);
            onSearchFired();
        } else {
            homeActivity.onSearchNeedLocation(transitionOptions);
        }
        return this;
    }

    protected abstract DataResponse buildSearch();

    protected abstract void onSearchFired();
}
