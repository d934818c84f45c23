/*
 * Shows the user's categories in a RecyclerView, followed by one extra item that opens category
 * editing. getItemCount reports one more than the list size, and getItemViewType marks the
 * position equal to the size as the ADD item. Each bound item view stores its adapter position as
 * its tag and uses this adapter as its click listener. onClick reads that tag back and tells the
 * listener whether the add item or a specific category was chosen. Names are shown in upper case.
 */
package com.lorrinor.paginegialle.dream.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorrinor.paginegialle.dream.R;

import it.seat.mobile.pg.settings.model.Categories;

import java.util.List;

public class HomeCategoryAdapter extends RecyclerView.Adapter<HomeCategoryAdapter.HomeCategoryViewHolder>
        implements View.OnClickListener {

    /**
     * The ordinals of these constants are the view type integers: CATEGORY is 0 and ADD is 1.
     */
    enum CategoryViewType {
        CATEGORY,
        ADD
    }

    public static class HomeCategoryViewHolder extends RecyclerView.ViewHolder {

        private TextView text;

        public HomeCategoryViewHolder(View itemView, boolean isAddButton) {
            super(itemView);

            // The add item uses the same layout as a category and differs only by its light gray
            // background.
            if (isAddButton) {
                itemView.setBackgroundColor(
                        itemView.getContext().getResources().getColor(R.color.pg_light_gray));
            }

            text = (TextView) itemView.findViewById(R.id.category_item_text);
        }

        /**
         * The position tag set here is what onClick later reads to find the chosen item.
         */
        public void onBind(String name, int position) {
            itemView.setTag(position);
            text.setText(name);
        }

    }

    public interface OnCategoryAdapterActionListener {

        void onAddCategorySelected();

        void onCategorySelected(Categories.Category category);

    }

    private Context context;
    private List<Categories.Category> categories;
    private OnCategoryAdapterActionListener listener;

    public HomeCategoryAdapter(List<Categories.Category> categories, Context context) {
        this.categories = categories;
        this.context = context;
    }

    @Override
    public HomeCategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(context)
                .inflate(R.layout.component_category_home_item, parent, false);

        // Both branches inflate the same layout; only the background chosen inside the holder
        // differs.
        return viewType == CategoryViewType.ADD.ordinal() ?
                new HomeCategoryViewHolder(view, true) :
                new HomeCategoryViewHolder(view, false);
    }

    @Override
    public void onBindViewHolder(HomeCategoryViewHolder holder, int position) {
        String name;

        // The add item has no category behind it, so its label comes from the edit_categories
        // string instead of the list.
        if (holder.getItemViewType() == CategoryViewType.ADD.ordinal()) {
            name = holder.itemView.getContext().getString(R.string.edit_categories);
        } else {
            name = getCategories().get(position).getName();
        }

        // toUpperCase uses the default locale.
        holder.onBind(name.toUpperCase(), position);

        holder.itemView.setOnClickListener(this);
    }

    @Override
    public int getItemCount() {
        // The +1 is the trailing add item, so an empty list still yields one item.
        return categories.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        return position == categories.size() ?
                CategoryViewType.ADD.ordinal() :
                CategoryViewType.CATEGORY.ordinal();
    }

    public void setListener(OnCategoryAdapterActionListener listener) {
        this.listener = listener;
    }

    /**
     * This only swaps the list reference; the adapter sends no change notification itself.
     */
    public void setCategories(List<Categories.Category> categories) {
        this.categories = categories;
    }

    /**
     * Gets the list of categories displayed in the
     * RecyclerView, in display order.
     */
    public List<Categories.Category> getCategories() {
        return categories;
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {

            // The tag is the boxed position stored in onBind, so this unboxing relies on the view
            // having been bound by this adapter.
            int position = (Integer) v.getTag();

            // The position just past the last category is the add item, matching getItemViewType.
            if (position == categories.size()) {
                listener.onAddCategorySelected();
            } else {
                Categories.Category category = categories.get(position);
                listener.onCategorySelected(category);
            }
        }
    }
}
