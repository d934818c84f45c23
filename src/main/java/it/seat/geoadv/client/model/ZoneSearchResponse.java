/*
 * Gson model of the search reply; results stays null when the JSON omits it.
 */
package it.seat.geoadv.client.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ZoneSearchResponse {
    @SerializedName("results")
    private List<ZoneItem> results;

    public List<ZoneItem> getResults() {
        return results;
    }
}
