// Stand-in for the Android Wear support library's 2D pager, for local runs and tests: not the real library.
// It shows one page of its adapter at a time; a fling moves one column sideways or one row up or
// down (to the row's first column), and so does setCurrentItem.
package android.support.wearable.view;

import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewGroup;

/**
 * Only the current page is ever a child, whereas the Wear library's pager also keeps neighbouring
 * pages instantiated.
 */
public class GridViewPager extends ViewGroup {
    private final GestureDetector swipes;
    private final Drawable ownBackground;
    private GridPagerAdapter adapter;
    private int row, column;
    private Object page;
    DotsPageIndicator indicator;

    public GridViewPager(Context context) {
        this(context, null);
    }

    public GridViewPager(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GridViewPager(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        ownBackground = getBackground();
        swipes = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
                if (Math.abs(vx) > Math.abs(vy))
                    setCurrentItem(row, column + (vx < 0 ? 1 : -1), true);
                else
                    setCurrentItem(row + (vy < 0 ? 1 : -1), 0, true);
                return true;
            }
        });
    }

    public void setAdapter(GridPagerAdapter adapter) {
        destroyPage();
        if (this.adapter != null)
            this.adapter.pager = null;
        this.adapter = adapter;
        if (adapter != null)
            adapter.pager = this;
        row = 0;
        column = 0;
        showPage();
    }

    public GridPagerAdapter getAdapter() {
        return adapter;
    }

    /** x is the column, y the row. */
    public Point getCurrentItem() {
        return new Point(column, row);
    }

    public void setCurrentItem(int row, int column) {
        setCurrentItem(row, column, true);
    }

    /**
     * smoothScroll is ignored and the page swaps at once, where the Wear library's pager scrolls
     * to it.
     */
    public void setCurrentItem(int row, int column, boolean smoothScroll) {
        if (adapter == null || row < 0 || row >= adapter.getRowCount()
                || column < 0 || column >= adapter.getColumnCount(row)
                || (row == this.row && column == this.column && page != null))
            return;
        destroyPage();
        this.row = row;
        this.column = column;
        showPage();
    }

    void onDataSetChanged() {
        destroyPage();
        if (adapter.getRowCount() > 0) {
            row = Math.min(row, adapter.getRowCount() - 1);
            column = Math.max(0, Math.min(column, adapter.getColumnCount(row) - 1));
        }
        showPage();
    }

    private void showPage() {
        if (adapter != null && row < adapter.getRowCount() && column < adapter.getColumnCount(row)) {
            page = adapter.instantiateItem(this, row, column);
            Drawable background = adapter.getBackgroundForPage(row, column);
            setBackground(background != null ? background : ownBackground);
        }
        if (indicator != null)
            indicator.invalidate();
        requestLayout();
    }

    private void destroyPage() {
        if (page != null)
            adapter.destroyItem(this, row, column, page);
        page = null;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        swipes.onTouchEvent(event);
        super.dispatchTouchEvent(event);
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        setMeasuredDimension(width, height);
        for (int i = 0; i < getChildCount(); i++)
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++)
            getChildAt(i).layout(0, 0, r - l, b - t);
    }
}
