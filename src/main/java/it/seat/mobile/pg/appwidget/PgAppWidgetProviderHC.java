/*
 * Handles the widget on Honeycomb and later. For each widget it builds a layout with logo and
 * search click intents, a category grid backed by CategoryWidgetService, and a click template that
 * routes category taps back to PgAppWidgetProvider. On resize, it converts the new minimum height
 * into a maximum category count, stores that count, and notifies the grid so
 * CategoryRemoteViewsFactory recomputes its cell count. The layout itself is rebuilt only when the
 * count crosses zero, because that changes the grid's visibility.
 */
package it.seat.mobile.pg.appwidget;

import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.RemoteViews;

import com.lorrinor.paginegialle.dream.R;
import com.lorrinor.paginegialle.dream.utils.PgViewUtils;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class PgAppWidgetProviderHC implements PgAppWidgetProviderImpl {

    /**
     * Used to reach the home and search intent helpers.
     */
    private PgAppWidgetProvider mWidgetProvider;

    public PgAppWidgetProviderHC(PgAppWidgetProvider pgAppWidgetProvider) {
        mWidgetProvider = pgAppWidgetProvider;
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        updateLayout(context, appWidgetManager, appWidgetIds);
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId,
                                          Bundle newOptions) {
        int minHeightDp = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
        int minHeightPx = (int) PgViewUtils.convertDpToPixels(minHeightDp, context);
        int itemRowHeightPx = context.getResources().getDimensionPixelSize(R.dimen.pg_home_category_size);
        // One row height is subtracted before dividing. Example: a 350px minimum height with 100px
        // rows gives (350-100)/100 = 2 rows, and with 4 columns the count is 8.
        int rows = (minHeightPx - itemRowHeightPx) / itemRowHeightPx;
        int itemsPerRow = context.getResources().getInteger(R.integer.home_category_columns);
        int newCount = itemsPerRow * rows;
        // With no stored value, this call stores newCount and returns it, so on a widget's first
        // resize the two counts are equal and the block below is skipped.
        int prevCount = PgAppWidgetProvider.getMaxCatCountForWidget(context, appWidgetId, newCount);
        if (prevCount != newCount) {
            PgAppWidgetProvider.updateMaxCatCountForWidget(context, appWidgetId, newCount);
            // Example: a change from 0 to 8, or from 8 to 0, rebuilds the layout, while a change
            // from 8 to 12 only refreshes the data.
            if (prevCount <= 0 || newCount <= 0) {
                // The list visibility may change, so the layout is rebuilt
                updateLayout(context, appWidgetManager, new int[]{appWidgetId});
            }
        }

        // The grid is always notified, which makes the factory rerun onDataSetChanged and pick up
        // the new maximum.
        appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.category_list);
    }

    @Override
    public void onCategoriesDataChange(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        for (int id : appWidgetIds) {
            appWidgetManager.notifyAppWidgetViewDataChanged(id, R.id.category_list);
        }
    }

    private void updateLayout(Context context, AppWidgetManager appWidgetManager,
                              int[] appWidgetIds) {
        final int N = appWidgetIds.length;
        RemoteViews remoteViews;
        // One RemoteViews object is reused for all ids. Each pass sets the same views again before
        // updateAppWidget sends the object.
        remoteViews = new RemoteViews(context.getPackageName(),
                R.layout.appwidget);
        // Request codes are derived from the widget id so each pending intent stays distinct.
        int requestCode;
        for (int i = 0; i < N; ++i) {
            int appWidgetId = appWidgetIds[i];
            // A count of zero or less hides the grid.
            int catCount = PgAppWidgetProvider.getMaxCatCountForWidget(context, appWidgetId, CategoryRemoteViewsFactory.getDefCount(context));
            // Example: widget 5 gets request code 10 for home and 11 for search.
            requestCode = appWidgetId * 2;
            // Home
            mWidgetProvider.setHomeIntent(context, remoteViews, requestCode++);
            mWidgetProvider.setHomeSearchIntent(context, remoteViews, requestCode++);

            // Category Adapter
            setHomeCategoryAdapter(context, remoteViews, appWidgetId, catCount > 0);

            // Category click
            setCategoryIntentTemplate(context, remoteViews, appWidgetId);

            // Tell the AppWidgetManager to perform an update on the current app widget
            appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
        }
    }

    private void setCategoryIntentTemplate(Context context, RemoteViews remoteViews, int appWidgetId) {
        // Set intent template to open a category
        Intent intent = new Intent(context, PgAppWidgetProvider.class);
        final String ACTION_VIEW_CATEGORY = context.getString(R.string.pg_intent_action_appwidget_categoryclick);
        intent.setAction(ACTION_VIEW_CATEGORY);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        intent.putExtra("source", "widget");
        // Putting the intent's own URI into its data makes intents for different widgets compare
        // unequal. This matters because extras are ignored when pending intents are matched, and
        // the request code 0 is shared.
        intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));

        // FLAG_UPDATE_CURRENT keeps an existing matching pending intent and replaces its extras.
        final PendingIntent toastPendingIntent = PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setPendingIntentTemplate(R.id.category_list, toastPendingIntent);
    }

    private void setHomeCategoryAdapter(Context context, RemoteViews remoteViews, int appWidgetId, boolean show) {
        final int newVisibility;
        if (show) {
            newVisibility = View.VISIBLE;
        } else {
            newVisibility = View.GONE;
        }

        remoteViews.setViewVisibility(R.id.category_list_headseparator, newVisibility);
        remoteViews.setViewVisibility(R.id.category_list, newVisibility);

        // Set up the intent that populates the list
        Intent adapterIntent = new Intent(context, CategoryWidgetService.class);
        adapterIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // As with the click template, the data makes each widget's adapter intent distinct, so the
        // service keeps a separate factory per widget.
        adapterIntent.setData(Uri.parse(adapterIntent.toUri(Intent.URI_INTENT_SCHEME)));

        // The older three-argument form also takes the widget id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            remoteViews.setRemoteAdapter(R.id.category_list, adapterIntent);
        } else {
            // Deprecated in API lvl.14
            remoteViews.setRemoteAdapter(appWidgetId, R.id.category_list, adapterIntent);
        }
    }
}
