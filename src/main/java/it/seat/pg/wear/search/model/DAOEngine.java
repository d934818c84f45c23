/*
 * Contract for search back ends: each call returns a DataResponse right away, to be filled later,
 * and cancelSearch takes that same response to stop its work.
 */
package it.seat.pg.wear.search.model;

import android.location.Location;

import it.seat.mobile.pg.settings.model.Categories;
import it.seat.pg.wear.search.vm.DataResponse;
import it.evrelio.mobile.core.model.Response;

public interface DAOEngine {
	DataResponse search(String key);

	DataResponse<Response> searchByWhat(String what, Location location);

	DataResponse<Response> searchByCategory(Categories.Category category, Location location);

	void cancelSearch(DataResponse resp);
}
