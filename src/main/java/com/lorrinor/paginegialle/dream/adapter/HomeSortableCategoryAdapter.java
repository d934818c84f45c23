/*
 * Lists categories in a RecyclerView; the user reorders them by dragging a handle and removes them
 * by dismissing an item. The ItemTouchHelper passed to setOnDragListener starts a drag when a
 * handle is touched. The ItemDragHelper.Adapter callbacks apply each move and removal to the list
 * given to the constructor, and getCategories returns that same list.
 */
package com.lorrinor.paginegialle.dream.adapter;

import android.content.Context;
import android.support.v4.view.MotionEventCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorrinor.paginegialle.dream.R;

import it.seat.mobile.pg.settings.model.Categories;

import java.util.Collections;
import java.util.List;

/**
 * This allows the user to sort and edit categories into a meaningful order for them.
 */
public class HomeSortableCategoryAdapter extends RecyclerView.Adapter<HomeSortableCategoryAdapter.SortableViewHolder>
        implements ItemDragHelper.Adapter {

    public static class SortableViewHolder extends RecyclerView.ViewHolder implements View.OnTouchListener {

        /**
         * The helper is captured when the holder is created, so setOnDragListener has to be called
         * before the RecyclerView creates holders.
         */
        private ItemTouchHelper itemTouchHelper;
        private TextView        text;
        private ImageView       dragHandle;

        public SortableViewHolder(View itemView, ItemTouchHelper itemTouchHelper) {
            super(itemView);

            this.itemTouchHelper = itemTouchHelper;

            text       = (TextView)  itemView.findViewById(R.id.category_item_text);
            dragHandle = (ImageView) itemView.findViewById(R.id.category_item_drag);
            dragHandle.setOnTouchListener(this);

        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // A finger going down on the handle starts the drag at once, without waiting for a
            // long press.
            if (MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_DOWN) {
                itemTouchHelper.startDrag(this);
            }

            // Returning false leaves the touch event unconsumed.
            return false;
        }
    }

    private final List<Categories.Category> categories;
    private final Context                   context;

    private ItemTouchHelper itemTouchHelper;

    public HomeSortableCategoryAdapter(List<Categories.Category> categories, Context context) {
        this.categories = categories;
        this.context    = context;
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    /**
     * Build the holder for each item. Items are sortable by dragging their handle.
     */
    @Override
    public SortableViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(context)
                .inflate(R.layout.component_category_home_sortable_item, parent, false);

        return new SortableViewHolder(view, itemTouchHelper);
    }

    /**
     * Binds the category name to the view
     */
    @Override
    public void onBindViewHolder(SortableViewHolder holder, int position) {
        holder.text.setText(categories.get(position).getName());
    }

    /**
     * Moves one item by swapping neighbours step by step, which shifts the items in between by one
     * place. Moving from 1 to 3 swaps 1 with 2, then 2 with 3: the item ends at 3, and the former
     * items 2 and 3 move to 1 and 2.
     */
    @Override
    public void onItemMove(int fromPosition, int toPosition) {

        if (fromPosition < toPosition) {

            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(categories, i, i + 1);
            }
        } else {

            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(categories, i, i - 1);
            }
        }

        // A single move notification matches the one-item shift done above.
        notifyItemMoved(fromPosition, toPosition);
    }

    /**
     * Removes the item from the list given to the constructor, so getCategories reflects the
     * dismissal.
     */
    @Override
    public void onItemDismiss(int position) {
        categories.remove(position);
        notifyItemRemoved(position);
    }

    public void setOnDragListener(ItemTouchHelper touchHelper) {
        this.itemTouchHelper = touchHelper;
    }

    public List<Categories.Category> getCategories() {
        return categories;
    }
}
