/*
 * Lays out an adapter's items as a grid of nested LinearLayouts: a vertical stack of horizontal
 * rows of equally weighted cells. setAdapter clears the rows, registers a DataObserver and runs
 * fillInitialData, which creates, appends and binds one ViewHolder per position and records it in
 * parallel holder and view-type lists. The observer uses those lists to rebind changed items, or
 * to swap in a new cell when the type changes. Column count and spacing must be set before
 * setAdapter, since each cell's weight and margins are fixed when it is appended.
 */
package com.lorrinor.paginegialle.dream.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;

/**
 * A Layout that simulate a grid layout.
 * The executer must pass an {@link android.support.v7.widget.RecyclerView.Adapter}
 * in order to layout correctly the list of viewholders.
 */
public class GridLayoutAdaptable extends LinearLayout {

    private RecyclerView.Adapter mAdapter;
    /**
     * Gap used as the left margin of every cell except the first in a row, and as the top margin
     * of every row except the first.
     */
    private int mInternalSpace;
    private int mColumnCount;
    private RecyclerView.AdapterDataObserver mDataObserver;
    private ArrayList<RecyclerView.ViewHolder> mViewHolders;
    private ArrayList<Integer> mViewTypes;

    public GridLayoutAdaptable(Context context) {
        super(context);
        init();
    }

    public GridLayoutAdaptable(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public GridLayoutAdaptable(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init(){
        setOrientation(VERTICAL);
    }

    public void setAdapter(RecyclerView.Adapter adapter){
        // Detaches the old observer so that changes in a replaced adapter no longer touch these
        // rows.
        if(mAdapter != null && mDataObserver != null){
            mAdapter.unregisterAdapterDataObserver(mDataObserver);
        }

        if(adapter == null){
            mAdapter = null;
            removeAllViews();
        } else {
            // The old rows go even for the same adapter, since fillInitialData appends every item
            // again.
            removeAllViews();
            mAdapter = adapter;
            mDataObserver = new DataObserver();
            mAdapter.registerAdapterDataObserver(mDataObserver);

            fillInitialData();
        }

    }

    private void fillInitialData() {
        final int itemCount = mAdapter.getItemCount();

        mViewHolders = new ArrayList<>(itemCount);
        mViewTypes = new ArrayList<>(itemCount);

        for (int position = 0; position < itemCount; position++) {

            final int newViewType = mAdapter.getItemViewType(position);
            final RecyclerView.ViewHolder vh = mAdapter.onCreateViewHolder(this, newViewType);

            mViewTypes.add(position, newViewType);
            mViewHolders.add(position, vh);

            appendCell(vh.itemView, position);
            mAdapter.onBindViewHolder(vh, position);

        }

    }

    /**
     * Position p goes to column p % columns: with 3 columns, positions 0, 3 and 6 open new rows,
     * while position 4 lands in column 1 of the last row. A column count of 0 throws
     * ArithmeticException once any item exists.
     */
    private void appendCell(View view, int position){
        //new row every n+1 position, n= 1,2,3...

        int column = position % getColumnCount();
        LinearLayout rowLayout;

        if(column == 0) {
            //create new row
            rowLayout = new LinearLayout(getContext());
            LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

            // The weight sum equals the column count and each cell has weight 1, so a short last
            // row keeps its cells one column wide: a single item in a 3-column row takes a third.
            rowLayout.setWeightSum(getColumnCount());
            rowLayout.setOrientation(HORIZONTAL);

            addView(rowLayout, lp);

        } else {
            //get the last row
            rowLayout = (LinearLayout)getChildAt(getChildCount()-1);
        }
        rowLayout.addView(view, getCellLp(getChildCount() - 1, column));
    }

    private LayoutParams getCellLp(int row, int column) {
        LayoutParams lp = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f);
        int leftMargin = 0;
        if(column != 0){
            leftMargin = mInternalSpace;
        }

        int topMargin = 0;
        if(row != 0){
            topMargin = mInternalSpace;
        }

        lp.setMargins(leftMargin, topMargin, 0, 0);

        return lp;
    }

    private void replaceCell(View view, int position){
        // Integer division already truncates: with 3 columns, position 7 is row 2, column 1.
        int row = (int)Math.floor(position / getColumnCount());

        int column = position%getColumnCount();
        LinearLayout rowLayout = (LinearLayout)getChildAt(row);

        rowLayout.removeViewAt(column);
        // Reinserts the view at the same index with freshly computed margins, so the other cells
        // in the row keep their order.
        rowLayout.addView(view, position%getColumnCount(), getCellLp(row, column));
    }

    /**
     * @param columnCount set the column count. The change will effect only after
     *                    binding an adapter.
     */
    public void setColumnCount(int columnCount){
        mColumnCount = columnCount;
    }

    public int getColumnCount(){
        return mColumnCount;
    }

    public void setInternalSpace(int spaceBetweenCell){
        mInternalSpace = spaceBetweenCell;
    }

    private class DataObserver extends RecyclerView.AdapterDataObserver{
        public DataObserver() {
            super();
        }

        /**
         * Only onItemRangeChanged updates cells; full-change, insert, move and remove
         * notifications leave the rows and the holder lists as they are.
         */
        @Override
        public void onChanged() {
            //all items changed
            super.onChanged();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
            for(int i=positionStart; i<(positionStart+itemCount);i++){

                RecyclerView.ViewHolder vh = mViewHolders.get(i);
                final int newViewType = mAdapter.getItemViewType(i);

                // The same type reuses the existing holder; a different type gets a new holder
                // whose view replaces the old cell.
                if(newViewType != mViewTypes.get(i)){
                    vh = mAdapter.onCreateViewHolder(GridLayoutAdaptable.this, newViewType);
                    mViewTypes.set(i, newViewType);
                    mViewHolders.set(i, vh);
                    replaceCell(vh.itemView, i);
                }

                mAdapter.onBindViewHolder(vh, i);
            }
        }
    }
}
