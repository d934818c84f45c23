/*
 * Listens for Wearable data-layer changes and copies a categories string into settings.
 * onDataChanged walks every event in the buffer, and isCategoriesUpdated picks changed items whose
 * URI path is "/categories". For each of these, onCategoriesUpdated reads the "extra_categories"
 * string from the item's DataMap and passes it to SettingsManager.setCategories.
 */
package it.seat.pg.wear.connectivity.service;

import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.WearableListenerService;

import it.seat.mobile.pg.settings.SettingsManager;

public class WatchWearableListenerService extends WearableListenerService {
    private static final String TAG = WatchWearableListenerService.class.getSimpleName();

    @Override
    public void onDataChanged(DataEventBuffer dataEvents) {
        for (DataEvent event : dataEvents) {
            if (isCategoriesUpdated(event)) {
                onCategoriesUpdated(event);
            }
        }
    }

    private boolean isCategoriesUpdated(DataEvent event) {
        // Deleted items fail the TYPE_CHANGED test, so removing the data item never clears the
        // stored categories here.
        return event.getType() == DataEvent.TYPE_CHANGED &&
                event.getDataItem() != null &&
                "/categories".equals(event.getDataItem().getUri().getPath());
    }

    private void onCategoriesUpdated(DataEvent event) {
        DataMapItem dataMapItem = DataMapItem.fromDataItem(event.getDataItem());
        String categoriesPref = dataMapItem.getDataMap().getString("extra_categories");
        SettingsManager.settingsManager().setCategories(categoriesPref);
    }
}
