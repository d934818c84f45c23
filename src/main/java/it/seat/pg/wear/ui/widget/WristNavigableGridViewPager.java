/*
 * Lets wrist-gesture key events move through a GridViewPager and press buttons on action pages.
 * The pager requires an adapter of the nested type, which records each cell view it instantiates
 * under its column and row and drops it when the cell is destroyed. On a navigate key the pager
 * asks that adapter whether the current cell is an ActionPage and, if so, has it click the page's
 * button; otherwise it moves by one row or one column.
 */
package it.seat.pg.wear.ui.widget;

import android.content.Context;
import android.graphics.Point;
import android.support.v4.util.SimpleArrayMap;
import android.support.wearable.view.ActionPage;
import android.support.wearable.view.GridPagerAdapter;
import android.support.wearable.view.GridViewPager;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

/***
 * GridViewPager that can be navigated with the navigate key events
 * (wrist gestures).
 * <p/>
 * Navigating in on an ActionPage performs its click
 */
public class WristNavigableGridViewPager extends GridViewPager {

    public WristNavigableGridViewPager(Context context) {
        super(context);
    }

    public WristNavigableGridViewPager(Context context,
                                       AttributeSet attrs) {
        super(context, attrs);
    }

    public WristNavigableGridViewPager(Context context,
                                       AttributeSet attrs,
                                       int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setAdapter(GridPagerAdapter adapter) {
        // The cast makes a plain GridPagerAdapter fail with ClassCastException, since onKeyDown
        // depends on the adapter's cell map.
        setAdapter((WristNavigableGridPagerAdapter) adapter);
    }

    public void setAdapter(WristNavigableGridPagerAdapter adapter) {
        super.setAdapter(adapter);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        WristNavigableGridPagerAdapter adapter =
                (WristNavigableGridPagerAdapter) getAdapter();

        if (adapter != null) {
            Point location = getCurrentItem();
            switch (keyCode) {
                case KeyEvent.KEYCODE_NAVIGATE_NEXT:
                    // On the last row NEXT cannot go down and continues into PREVIOUS, so with 3
                    // rows NEXT at row 2 moves up to row 1. With a single row it goes on to the
                    // action and column checks.
                    if (location.y < adapter.getRowCount() - 1) {
                        // Just move down one row
                        setCurrentItem(location.y + 1, location.x, true);
                        return true;
                    }
                    // falls through
                case KeyEvent.KEYCODE_NAVIGATE_PREVIOUS:
                    if (location.y > 0) {
                        // Just move up one row
                        setCurrentItem(location.y - 1, location.x, true);
                        return true;
                    }
                    // falls through
                case KeyEvent.KEYCODE_NAVIGATE_IN:
                    // The action check runs before the column move, so an ActionPage that is not
                    // in the last column is clicked rather than stepped past.
                    if (adapter.isAction(location.y, location.x)) {
                        adapter.performAction(location.y, location.x);
                        return true;
                    }
                    if (location.x < adapter.getColumnCount(location.y) - 1) {
                        // Just move right one column
                        setCurrentItem(location.y, location.x + 1, true);
                        return true;
                    }
                    break;

                case KeyEvent.KEYCODE_NAVIGATE_OUT:
                    break;

                default:
                    // Any other key
                    return super.onKeyDown(keyCode, event);
            }

            // Reached by NAVIGATE_OUT, and by IN (directly or through the fall-through) on a last
            // column that is not an action. At column 0 the event goes to the default handling
            // instead.
            if (location.x > 0) {
                // Just move left one column
                setCurrentItem(location.y, location.x - 1, true);
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    public static abstract class WristNavigableGridPagerAdapter extends GridPagerAdapter {

        /**
         * Keys are Point(column, row), matching the x = column and y = row layout of
         * getCurrentItem. Only cells that are currently instantiated can be checked or clicked.
         */
        private final SimpleArrayMap<Point, View> mCellItems;

        protected WristNavigableGridPagerAdapter() {
            mCellItems = new SimpleArrayMap<>();
        }

        public boolean isAction(int row, int column) {
            return (mCellItems.get(new Point(column, row)) instanceof ActionPage);
        }

        public void performAction(int row, int column) {
            // Casts without checking, so callers must confirm isAction first, as onKeyDown does.
            ActionPage actionPage = ((ActionPage) mCellItems.get(new Point(column, row)));
            actionPage.getButton().performClick();
        }

        protected abstract View instantiateCellView(ViewGroup container, int row, int column);

        @Override
        public View instantiateItem(ViewGroup container, int row, int column) {
            View cellView = instantiateCellView(container, row, column);
            mCellItems.put(new Point(column, row), cellView);
            return cellView;
        }

        @Override
        public void destroyItem(ViewGroup container, int row, int column, Object view) {
            Point key = new Point(column, row);
            mCellItems.remove(key);
        }
    }
}
