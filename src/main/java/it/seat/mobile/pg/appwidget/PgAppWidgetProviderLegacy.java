/*
 * Fills the home-screen widget's RemoteViews and pushes them to AppWidgetManager. Both
 * category-data changes and regular updates go through updateLayout, and options changes do
 * nothing. For each widget id, the shared PgAppWidgetProvider first wires the home and search
 * zones. Then up to six category slots are filled from the user's selected categories, and any
 * slots left over get empty text.
 */
package it.seat.mobile.pg.appwidget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.os.Bundle;
import android.widget.RemoteViews;

import com.lorrinor.paginegialle.dream.R;

import it.seat.mobile.pg.settings.SettingsManager;
import it.seat.mobile.pg.settings.model.Categories;

import java.util.List;

public class PgAppWidgetProviderLegacy implements PgAppWidgetProviderImpl{

    private PgAppWidgetProvider mWidgetProvider;


    /**
     * Slot ids in display order: category i goes into slot i, so at most six categories are shown.
     */
    private static int[] itemViewIds = new int[]{
            R.id.component_category_appwidget_item_1,
            R.id.component_category_appwidget_item_2,
            R.id.component_category_appwidget_item_3,
            R.id.component_category_appwidget_item_4,
            R.id.component_category_appwidget_item_5,
            R.id.component_category_appwidget_item_6
    };

    public PgAppWidgetProviderLegacy(PgAppWidgetProvider pgAppWidgetProvider) {
        mWidgetProvider = pgAppWidgetProvider;
    }


    @Override
    public void onCategoriesDataChange(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        updateLayout(context, appWidgetManager, appWidgetIds);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        updateLayout(context, appWidgetManager, appWidgetIds);
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {

    }

    private void updateLayout(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        final int N = appWidgetIds.length;
        // One RemoteViews is built once and reused for every widget id, so each updateAppWidget
        // call sends everything set on it so far.
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.appwidget);
        int homeZoneCounter = 0;

        // Perform this loop procedure for each App Widget that belongs to this provider
        for (int i = 0; i < N; i++) {
            int appWidgetId = appWidgetIds[i];

            // The counter is shared by the whole loop and takes two values per widget: the first
            // widget passes 0 and 1, the second 2 and 3, and so on.
            mWidgetProvider.setHomeIntent(context, views, homeZoneCounter++);
            mWidgetProvider.setHomeSearchIntent(context, views, homeZoneCounter++);

            setHomeCategoryAdapter(context, views, appWidgetId);

            appWidgetManager.updateAppWidget(appWidgetId, views);
        }
    }

    private void setHomeCategoryAdapter(Context context, RemoteViews views, int appWidgetId) {
        int maxCat = itemViewIds.length;
        int maxCols = context.getResources().getInteger(R.integer.home_category_columns);
        List<Categories.Category> selectedCategoryList = SettingsManager.settingsManager().getSelectedCategories();
        int catSize = selectedCategoryList.size();
        int id;
        // With four selected categories, slots 0 to 3 get a name and a click intent, and slots 4
        // and 5 go through setPendingIntentVoid.
        for (int i = 0; i < maxCat; i++) {
            id = itemViewIds[i];

            if (i < catSize) {
                Categories.Category cat = selectedCategoryList.get(i);

                setPendingIntentForCat(context, views, appWidgetId, cat, id);
            } else {
                setPendingIntentVoid(views, id);
            }
        }
    }

    private void setPendingIntentForCat(Context context, RemoteViews views, int appWidgetId, Categories.Category cat, int id) {
        // The widget id is the request code, and FLAG_CANCEL_CURRENT cancels any matching pending
        // intent before the new one is made.
        final PendingIntent pendingIntent = PendingIntent.getActivity(context, appWidgetId, PgAppWidgetProvider.getCategoryIntent(context, cat), PendingIntent.FLAG_CANCEL_CURRENT);
        views.setTextViewText(id, cat.getName());
        views.setOnClickPendingIntent(id, pendingIntent);
    }


    /**
     * Only the text is cleared; no click intent is set or removed here.
     */
    private void setPendingIntentVoid(RemoteViews views, int id) {
        views.setTextViewText(id, "");
    }
}
