/*
 * Supplies the cells of a widget's category grid. onDataSetChanged reloads the selected categories
 * and computes how many cells to show, and getViewAt renders each cell. The count is the number of
 * categories rounded up to whole rows, then capped by the widget's stored maximum, so the last row
 * may hold blank padding cells that cannot be clicked. Each real cell gets a fill-in intent
 * carrying its category bundle. The host merges that intent with the list's template and delivers
 * it to PgAppWidgetProvider.
 */
package it.seat.mobile.pg.appwidget;

import android.annotation.TargetApi;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.lorrinor.paginegialle.dream.R;

import it.seat.mobile.pg.settings.SettingsManager;
import it.seat.mobile.pg.settings.model.Categories;

import java.util.List;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class CategoryRemoteViewsFactory implements RemoteViewsService.RemoteViewsFactory {

    private final Context mContext;
    /**
     * The widget id is read from the launching intent and used to look up this widget's stored
     * maximum.
     */
    private final int mAppWidgetId;
    private RemoteViews mLoadingView;
    private List<Categories.Category> mSelectedCategories;
    private int mMaxSize;

    public CategoryRemoteViewsFactory(Context context, Intent intent) {
        mContext = context;
        mAppWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
                AppWidgetManager.INVALID_APPWIDGET_ID);
    }

    /**
     * Default cell count, equal to columns times default rows, used when a widget has no stored
     * maximum yet.
     */
    public static int getDefCount(Context context) {
        int itemsPerRow = context.getResources().getInteger(R.integer.home_category_columns);
        int defRows = context.getResources().getInteger(R.integer.pg_appwidget_default_catrows_count);
        return itemsPerRow * defRows;
    }

    @Override
    public void onCreate() {
        mLoadingView = new RemoteViews(mContext.getPackageName(), R.layout.component_category_appwidget_item);
    }

    @Override
    public void onDataSetChanged() {
        int itemCount = mContext.getResources().getInteger(R.integer.home_category_columns);
        mSelectedCategories = SettingsManager.settingsManager().getSelectedCategories();
        // If no value exists for this widget, this call stores the default and returns it;
        // otherwise it returns the stored value.
        int maxCountMin = PgAppWidgetProvider.getMaxCatCountForWidget(mContext, mAppWidgetId, getDefCount(mContext));
        // Example: 3 columns and 7 categories give ceil(7/3) = 3 rows, or 9 cells. With a stored
        // maximum of 6, the count becomes 6.
        int itemsCountMax = (int) Math.ceil((float) mSelectedCategories.size() / itemCount) * itemCount;
        mMaxSize = Math.min(itemsCountMax, maxCountMin);
    }

    @Override
    public void onDestroy() {
        mSelectedCategories = null;
    }

    @Override
    public int getCount() {
        return mMaxSize;
    }

    @Override
    public RemoteViews getViewAt(int pos) {
        RemoteViews remoteViews = new RemoteViews(mContext.getPackageName(), R.layout.component_category_appwidget_item);
        // Positions past the list are padding created by rounding up to whole rows. The null check
        // also covers calls made after onDestroy has cleared the list.
        if (mSelectedCategories != null && pos < mSelectedCategories.size()) {
            remoteViews.setTextViewText(R.id.category_item_text, getItem(pos).getName().toUpperCase());

            // Open category
            setupFillIntent(remoteViews, pos);
        } else {
            remoteViews.setTextViewText(R.id.category_item_text, "");
            // A null fill-in intent leaves padding cells without any click action.
            remoteViews.setOnClickFillInIntent(R.id.category_item_text, null);
        }
        return remoteViews;
    }

    private void setupFillIntent(RemoteViews remoteViews, int pos) {
        final Intent fillInIntent = new Intent();
        Bundle extras = new Bundle();
        // The provider's onReceive reads this same key to rebuild the category and open it.
        extras.putBundle(PgAppWidgetProvider.CATEGORY_EXTRA, getItem(pos).toBundle());
        fillInIntent.putExtras(extras);
        remoteViews.setOnClickFillInIntent(R.id.category_item_text, fillInIntent);
    }

    private Categories.Category getItem(int position) {
        return mSelectedCategories.get(position);
    }

    @Override
    public RemoteViews getLoadingView() {
        // Uses the same layout as a cell. It is created in onCreate and is null before that call.
        return mLoadingView;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }
}
