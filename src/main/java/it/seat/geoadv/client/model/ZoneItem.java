/*
 * Gson model of one zone entry, mapping the JSON name field.
 */
package it.seat.geoadv.client.model;

import com.google.gson.annotations.SerializedName;

public class ZoneItem {
    @SerializedName("name")
    private String name;

    public String getName() {
        return name;
    }
}
