// Stand-in for the Android Wear support library's 2D pager adapter, for local runs and tests: not the real library.
package android.support.wearable.view;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

public abstract class GridPagerAdapter {
    GridViewPager pager;

    public abstract int getRowCount();

    public abstract int getColumnCount(int row);

    /** Adds the page for the cell to the container and returns it. */
    public abstract Object instantiateItem(ViewGroup container, int row, int column);

    public abstract void destroyItem(ViewGroup container, int row, int column, Object object);

    public abstract boolean isViewFromObject(View view, Object object);

    /** Null keeps the pager's own background. */
    public Drawable getBackgroundForPage(int row, int column) {
        return null;
    }

    public void notifyDataSetChanged() {
        if (pager != null)
            pager.onDataSetChanged();
    }
}
