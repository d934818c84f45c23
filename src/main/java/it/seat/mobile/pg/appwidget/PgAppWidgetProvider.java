/*
 * Receives widget broadcasts and routes them. System updates, size changes and the internal
 * categories-updated broadcast go to a delegate chosen by API level, while category clicks open a
 * deep link into SplashActivity. The delegate calls back into the protected helpers here to set
 * the home and search click intents. This class also owns each widget's stored maximum category
 * count in the default shared preferences. The delegate writes that count on resize,
 * CategoryRemoteViewsFactory reads it, and onDeleted removes it.
 */
package it.seat.mobile.pg.appwidget;

import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.RemoteViews;

import com.lorrinor.paginegialle.dream.SplashActivity;

import it.seat.mobile.pg.settings.model.Categories;
import it.seat.mobile.pg.shared.Constants;
import it.seat.mobile.pg.shared.R;

public class PgAppWidgetProvider extends AppWidgetProvider {

    /**
     * Set in the constructor on both branches, so it is never null when callbacks arrive.
     */
    private PgAppWidgetProviderImpl mProviderDelegate;

    public PgAppWidgetProvider() {
        instantiateImpl();
    }

    private void instantiateImpl() {
        // pick implementation according to version
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            mProviderDelegate = new PgAppWidgetProviderHC(this);
        } else {
            mProviderDelegate = new PgAppWidgetProviderLegacy(this);
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        mProviderDelegate.onUpdate(context, appWidgetManager, appWidgetIds);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String INTERNAL_ACTION_UPDATE = context.getString(R.string.pg_intent_action_categories_updated);
        final String INTERNAL_ACTION_VIEWCATEGORY = context.getString(com.lorrinor.paginegialle.dream.R.string.pg_intent_action_appwidget_categoryclick);

        // A click action without the category bundle is not treated as a click: it is next checked
        // as an update and otherwise passed to the base class.
        if (INTERNAL_ACTION_VIEWCATEGORY.equals(intent.getAction()) && intent.hasExtra(CATEGORY_EXTRA)) {
            // Deep link
            startCategoryDeepLink(context, intent.getBundleExtra(CATEGORY_EXTRA));
        } else if (INTERNAL_ACTION_UPDATE.equals(intent.getAction())) {
            onCategoriesDataChange(context);
        } else {
            // Standard widget broadcasts reach onUpdate, onDeleted and the other callbacks through
            // the base implementation.
            super.onReceive(context, intent);
        }
    }

    private void onCategoriesDataChange(Context context) {
        ComponentName cn = new ComponentName(context, PgAppWidgetProvider.class);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(cn);
        // Every instance of this provider is notified in a single delegate call.
        if (appWidgetIds != null) {
            mProviderDelegate.onCategoriesDataChange(context, appWidgetManager, appWidgetIds);
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId,
                                          Bundle newOptions) {
        mProviderDelegate.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        // Removes each deleted widget's stored maximum so that its key does not remain in
        // preferences.
        deleteMacCatCountForWidget(context, appWidgetIds);
    }

    protected void setHomeIntent(Context context, RemoteViews views, int requestCode) {
        Intent intent = new Intent(context, SplashActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.putExtra("source", "widget");
        // FLAG_CANCEL_CURRENT replaces any pending intent with the same request code, so callers
        // pass a distinct request code for each widget.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, requestCode, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        // Home
        views.setOnClickPendingIntent(com.lorrinor.paginegialle.dream.R.id.widget_logo, pendingIntent);
    }

    protected void setHomeSearchIntent(Context context, RemoteViews views, int requestCode) {
        Intent homeSearchIntent = new Intent(context, SplashActivity.class);
        // The action distinguishes this intent from the home intent, which targets the same
        // activity.
        homeSearchIntent.setAction("com.lorrinor.paginegialle.dream.actions.OPEN_SEARCH");
        homeSearchIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        homeSearchIntent.putExtra("source", "widget");
        PendingIntent pendingIntent = PendingIntent.getActivity(context, requestCode,
                homeSearchIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        // Search
        views.setOnClickPendingIntent(com.lorrinor.paginegialle.dream.R.id.widget_search_row, pendingIntent);
    }

    /**
     * Extras key for the category bundle, shared with the fill-in intent built by
     * CategoryRemoteViewsFactory.
     */
    static final String CATEGORY_EXTRA = "PgAppWidgetProvider.CATEGORY";

    private void startCategoryDeepLink(Context context, Bundle categoryBundle) {
        // Rebuilds the category from the bundle that toBundle wrote in the factory.
        Categories.Category category = Categories.Category.fromBundle((categoryBundle));
        Intent intent = getCategoryIntent(context, category);
        context.startActivity(intent);
    }

    protected static Intent getCategoryIntent(Context context, Categories.Category category) {
        Intent intent = new Intent(context, SplashActivity.class);

        // Build url for intent
        Uri newUri = new Uri.Builder()
                .scheme(Constants.DEEPLINK_SCHEME)
                .authority("listing")
                .appendQueryParameter("categories", category.getSearch())
                .appendQueryParameter("descVcc", category.getName())
                .appendQueryParameter("source", "widget")
                .build();

        // Prepare the intent
        intent.setData(newUri);
        intent.putExtra("source", "widget");
        // NEW_TASK is required because the activity is started from a receiver context rather than
        // from an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    private static String getMaxCountKey(int appWidget) {
        // There is one key per widget id; for example, widget 7 uses pref_appwidget_cat_count.7.
        return "pref_appwidget_cat_count." + appWidget;
    }

    protected static int getMaxCatCountForWidget(Context context, int appWidget, int def) {
        // A value of -1 marks a missing entry. On a miss the default is written and returned, so
        // later calls return that stored value without writing again.
        int count = PreferenceManager.getDefaultSharedPreferences(context).getInt(getMaxCountKey(appWidget), -1);
        if (count == -1) {
            updateMaxCatCountForWidget(context, appWidget, def);
        } else {
            def = count;
        }
        return def;
    }

    protected static void updateMaxCatCountForWidget(Context context, int appWidgetId, int newCount) {
        // apply() writes to disk asynchronously, but an immediate read in this process already
        // sees the new value.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(getMaxCountKey(appWidgetId), newCount).apply();
    }

    private void deleteMacCatCountForWidget(Context context, int[] appWidgetIds) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        // All removals are batched into one editor and applied once.
        for (int id : appWidgetIds) {
            editor.remove(getMaxCountKey(id));
        }
        editor.apply();
    }

}
