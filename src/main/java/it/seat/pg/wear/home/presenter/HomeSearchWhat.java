/*
 * Free-text search. buildSearch asks the engine to search whatText around lastLocation. Once the
 * search is handed to the callback, onSearchFired sets ShinyStat's app and search modes to
 * "RICERCA_Q" and traces that page.
 */
package it.seat.pg.wear.home.presenter;

import it.seat.pg.wear.home.ui.HomeActivity;
import it.seat.pg.wear.search.model.DAOEngineFactory;
import it.seat.pg.wear.search.vm.DataResponse;
import it.evrelio.core.shiny.ShinyStat;

public class HomeSearchWhat extends HomeSearchBuilder {
    private String whatText;

    public HomeSearchWhat(HomeActivity mActivity) {
        super(mActivity);
    }

    @Override
    protected void onSearchFired() {
        ShinyStat.getInstance().setAppMode("RICERCA_Q");
        ShinyStat.getInstance().setSearchMode("RICERCA_Q");
        ShinyStat.getInstance().trace(ShinyStat.RequestBuilder.builder().pag("RICERCA_Q").build());
    }

    public HomeSearchWhat whatText(String whatText) {
        this.whatText = whatText;
        return this;
    }

    @Override
    protected DataResponse buildSearch() {
        // whatText is null if whatText was never called; it is passed on as it stands.
        return DAOEngineFactory.getEngine().searchByWhat(whatText, lastLocation);
    }
}
