/*
 * Draws a divider to the right of each grid item except those in the last column, with spanCount
 * items per row. getItemOffsets reserves the divider's width on the right, and onDraw paints the
 * drawable there. Both use inLastColumn, so the reserved space and the drawn line always agree.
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
 * A line at the right of each item of a grid (spanCount items a row), except the last column.
 */
public class VarticalDividerItemDecoration extends RecyclerView.ItemDecoration {

    private final Drawable divider;
    private final int spanCount;

    public VarticalDividerItemDecoration(Context context, int spanCount) {
        this.divider = ContextCompat.getDrawable(context, R.drawable.line_divider_settings);
        this.spanCount = spanCount;
    }

    private boolean inLastColumn(View child, RecyclerView parent) {
        int position = parent.getChildAdapterPosition(child);
        // The column is position % spanCount; with spanCount 2, positions 1, 3 and 5 are in the
        // last column. Only the column is checked, not the item count. A child with no adapter
        // position gets no line.
        return position == RecyclerView.NO_POSITION || position % spanCount == spanCount - 1;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, 0, inLastColumn(view, parent) ? 0 : divider.getIntrinsicWidth(), 0);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (inLastColumn(child, parent)) continue;
            // The line starts past the right margin, inside the space reserved by getItemOffsets,
            // and spans the child's height.
            int left = child.getRight() + ((RecyclerView.LayoutParams) child.getLayoutParams()).rightMargin;
            divider.setBounds(left, child.getTop(), left + divider.getIntrinsicWidth(), child.getBottom());
            divider.draw(c);
        }
    }
}
