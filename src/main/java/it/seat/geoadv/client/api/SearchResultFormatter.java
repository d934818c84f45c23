/*
 * Turns a parsed zone search response into one comma-separated string of zone names.
 */
package it.seat.geoadv.client.api;

import android.text.TextUtils;

import it.seat.geoadv.client.model.ZoneItem;
import it.seat.geoadv.client.model.ZoneSearchResponse;

import java.util.ArrayList;
import java.util.List;

class SearchResultFormatter {
    /**
     * Returns initialValue unchanged when the response or its results list is null; otherwise
     * returns the names joined in list order, so zones A and B give "A,B".
     */
    static String joinNames(String initialValue, ZoneSearchResponse response) {
        String result = initialValue;
        if (response != null) {
            if (response.getResults() != null) {
                List<String> names = new ArrayList<>();
                for (ZoneItem i : response.getResults()) {
                    names.add(i.getName());
                }
                result = TextUtils.join(",", names);
            }
        }
        return result;
    }
}
