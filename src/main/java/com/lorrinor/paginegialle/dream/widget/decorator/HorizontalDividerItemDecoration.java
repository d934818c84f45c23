/*
 * Draws a divider under every item of a RecyclerView whose rows hold spanCount items, leaving the
 * last row without one. getItemOffsets reserves the divider's height below each item, and onDraw
 * paints the drawable in that space. Both use inLastRow, so the reserved space and the drawn line
 * always agree. The context constructors load the line_divider_settings drawable, and spanCount
 * defaults to one.
 */
package com.lorrinor.paginegialle.dream.widget.decorator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lorrinor.paginegialle.dream.R;

/**
 * A line under each row of a list or grid (spanCount items a row), except the last row.
 */
public class HorizontalDividerItemDecoration extends RecyclerView.ItemDecoration {

    private final Drawable divider;
    private final int spanCount;

    public HorizontalDividerItemDecoration(Drawable divider) {
        this(divider, 1);
    }

    public HorizontalDividerItemDecoration(Context context) {
        this(context, 1);
    }

    public HorizontalDividerItemDecoration(Context context, int spanCount) {
        this(ContextCompat.getDrawable(context, R.drawable.line_divider_settings), spanCount);
    }

    private HorizontalDividerItemDecoration(Drawable divider, int spanCount) {
        this.divider = divider;
        this.spanCount = spanCount;
    }

    /**
     * The row index is position / spanCount. For example, with spanCount 3 and 7 items the last
     * row is 6 / 3 = 2, so position 5 (row 1) gets a line and position 6 does not. A child with no
     * adapter position counts as the last row and gets no line.
     */
    private boolean inLastRow(View child, RecyclerView parent) {
        int position = parent.getChildAdapterPosition(child);
        int count = parent.getAdapter().getItemCount();
        return position == RecyclerView.NO_POSITION || position / spanCount == (count - 1) / spanCount;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, 0, 0, inLastRow(view, parent) ? 0 : divider.getIntrinsicHeight());
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (inLastRow(child, parent)) continue;
            // The line starts below the bottom margin, inside the space reserved by
            // getItemOffsets, and spans the child's width.
            int top = child.getBottom() + ((RecyclerView.LayoutParams) child.getLayoutParams()).bottomMargin;
            divider.setBounds(child.getLeft(), top, child.getRight(), top + divider.getIntrinsicHeight());
            divider.draw(c);
        }
    }
}
