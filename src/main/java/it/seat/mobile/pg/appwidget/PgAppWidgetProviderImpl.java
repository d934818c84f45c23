/*
 * Defines the version-specific widget behaviour that PgAppWidgetProvider forwards to. It receives
 * the update, resize and categories-changed callbacks from an implementation that the provider
 * picks by SDK level.
 */
package it.seat.mobile.pg.appwidget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.os.Bundle;

public interface PgAppWidgetProviderImpl {

    void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds);

    void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId,
                                   Bundle newOptions);

    void onCategoriesDataChange(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds);
}
