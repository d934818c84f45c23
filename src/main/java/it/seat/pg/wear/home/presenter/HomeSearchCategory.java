/*
 * Category search. buildSearch asks the engine for a search of the chosen category around
 * lastLocation, and onSearchFired traces a ShinyStat request with page "BROWSE_0" and the
 * category's search value, so category must be set before fire.
 */
package it.seat.pg.wear.home.presenter;

import it.seat.mobile.pg.settings.model.Categories;
import it.seat.pg.wear.home.ui.HomeActivity;
import it.seat.pg.wear.search.model.DAOEngineFactory;
import it.seat.pg.wear.search.vm.DataResponse;
import it.evrelio.core.shiny.ShinyStat;

public class HomeSearchCategory extends HomeSearchBuilder {
    private Categories.Category category;

    public HomeSearchCategory(HomeActivity mActivity) {
        super(mActivity);
    }

    @Override
    protected void onSearchFired() {
        ShinyStat.getInstance().trace(ShinyStat.RequestBuilder.builder().pag("BROWSE_0")
                .cosa(category.getSearch()).build());
    }

    public HomeSearchCategory category(Categories.Category category) {
        this.category = category;
        return this;
    }

    @Override
    protected DataResponse buildSearch() {
        // lastLocation is non-null here because fire calls buildSearch only after checking it.
        return DAOEngineFactory.getEngine().searchByCategory(category, lastLocation);
    }
}
