/*
 * Converts an Intent's action, data URI and categories into a DataMap and back, so that an intent
 * built on one device can be recreated on another. Extras, flags and component are not copied into
 * the map.
 */
package it.seat.mobile.pg.shared;

import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.wearable.DataMap;

/**
 * Rebuilds an {@link Intent} (action, data and categories) from a {@link DataMap}.
 */
@SuppressWarnings({"WeakerAccess"})
public class BridgedIntent {
    private final Intent intent;

    public BridgedIntent(Intent intent) {
        this.intent = intent;
    }

    public DataMap toDataMap() {
        DataMap dataMap = new DataMap();
        dataMap.putString("EXTRA_INTENT_ACTION", intent.getAction());
        dataMap.putString("EXTRA_INTENT_DATA", intent.getDataString());
        // Categories are optional. When the intent has none, the key is left out, so from() checks
        // containsKey before reading the array.
        if (intent.getCategories() != null) {
            dataMap.putStringArray("EXTRA_INTENT_CATEGORIES", intent.getCategories().toArray(new String[0]));
        }
        return dataMap;
    }

    public static Intent from(DataMap dataMap) {
        Intent res = new Intent();

        res.setAction(dataMap.getString("EXTRA_INTENT_ACTION"));
        // The data was stored as the intent's string form, so it is parsed back into a Uri here.
        res.setData(Uri.parse(dataMap.getString("EXTRA_INTENT_DATA")));
        if (dataMap.containsKey("EXTRA_INTENT_CATEGORIES")) {
            String[] catArray = dataMap.getStringArray("EXTRA_INTENT_CATEGORIES");
            for (String cat : catArray) {
                res.addCategory(cat);
            }
        }

        return res;
    }
}
