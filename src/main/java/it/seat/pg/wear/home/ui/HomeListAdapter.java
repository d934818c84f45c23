/*
 * Binds the home list's view models to rows and turns row clicks into search requests. Each
 * HomeItemVm's type selects both the row layout and how a click is reported. Type 0 goes to
 * onWhatClick with its searchToken as a String, while types 1 and 2 go to onCategoryClick with it
 * as a Category. Until setData is called the data list may be null, and the list is then empty.
 */
package it.seat.pg.wear.home.ui;

import android.content.Context;
import android.support.wearable.view.CircledImageView;
import android.support.wearable.view.WearableListView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorrinor.paginegialle.dream.R;

import it.seat.mobile.pg.settings.model.Categories;
import it.seat.pg.wear.home.vm.HomeItemVm;
import it.seat.pg.wear.ui.widget.InsetsWearableListView;

import java.util.List;

/**
 * Adapts categories to list items.
 */
public class HomeListAdapter extends InsetsWearableListView.Adapter
        implements WearableListView.ClickListener {
    private final LayoutInflater mInflater;
    private final Context mContext;
    /**
     * Null until setData; getItemCount and getItem treat null as an empty list.
     */
    private List<HomeItemVm> mDataset;
    private OnHomeItemClickListener mOnHomeItemClickListener;

    public HomeListAdapter(Context context, List<HomeItemVm> dataset,
                           OnHomeItemClickListener onHomeItemClickListener) {
        mContext = context;
        mOnHomeItemClickListener = onHomeItemClickListener;
        mInflater = LayoutInflater.from(mContext);
        mDataset = dataset;
    }

    public void setData(List<HomeItemVm> data) {
        mDataset = data;
        // Needed so the list redraws after the loader swaps the data.
        notifyDataSetChanged();
    }


    @Override
    public int getItemViewType(int position) {
        // Reads mDataset directly, so it is only valid for positions within getItemCount.
        return mDataset.get(position).type;
    }

    @Override
    protected WearableListView.ViewHolder onCreateViewHolderInsets(ViewGroup viewGroup, int viewType) {
        View v = mInflater.inflate(getListItemLayout(viewType), viewGroup,
                false /* do not attach to root */);

        return new ItemViewHolder(v);
    }

    private int getListItemLayout(int viewType) {
        // Types 0 and 1 use the recent-item layout; every other type falls back to the category
        // layout.
        int v = R.layout.list_item_home_category;
        switch (viewType) {
            case 0:
                v = R.layout.list_item_home_recent;
                break;
            case 1:
                v = R.layout.list_item_home_recent;
                break;
        }
        return v;
    }

    @Override
    public void onBindViewHolder(WearableListView.ViewHolder holder, int position) {
        HomeItemVm itemVm = getItem(position);
        ItemViewHolder itemHolder = (ItemViewHolder) holder;
        itemHolder.bind(itemVm);
    }

    @Override
    public int getItemCount() {
        return mDataset != null ? mDataset.size() : 0;
    }

    public HomeItemVm getItem(int position) {
        return mDataset != null ? mDataset.get(position) : null;
    }

    @Override
    public void onTopEmptyRegionClick() {
    }

    @Override
    public void onClick(WearableListView.ViewHolder viewHolder) {
        int position = viewHolder.getAdapterPosition();
        // NO_POSITION comes back for a holder no longer bound to an adapter row, so such clicks
        // are ignored.
        if (position != WearableListView.NO_POSITION) {
            HomeItemVm itemVm = getItem(position);
            // The casts rely on each row root being a HomeListItemLayout and on searchToken
            // matching the type; any other type does nothing.
            switch (itemVm.type) {
                case 0:
                    mOnHomeItemClickListener.onWhatClick(
                            (HomeListItemLayout) viewHolder.itemView,
                            (String) itemVm.searchToken);
                    break;
                case 1:
                case 2:
                    mOnHomeItemClickListener.onCategoryClick(
                            (HomeListItemLayout) viewHolder.itemView,
                            (Categories.Category) itemVm.searchToken);
                    break;
            }
        }

    }

    /**
     * Implemented by HomeActivity, which starts the matching search.
     */
    interface OnHomeItemClickListener {
        void onWhatClick(HomeListItemLayout clickedItem, String whatText);

        void onCategoryClick(HomeListItemLayout clickedItem, Categories.Category category);
    }


    /**
     * Looks up the name and icon views once per inflated row, so bind only sets their content.
     */
    static class ItemViewHolder extends WearableListView.ViewHolder {
        private TextView textView;
        private CircledImageView icoView;

        public ItemViewHolder(View itemView) {
            super(itemView);
            // find the text view within the custom item's layout
            textView = (TextView) itemView.findViewById(R.id.category_item_name);
            icoView = (CircledImageView) itemView.findViewById(R.id.category_item_ico);
        }

        void bind(HomeItemVm itemVm) {
            Context context = itemView.getContext();
            textView.setText(itemVm.getName());
            // A zero resource id means the item has no icon, so the placeholder drawable is shown
            // instead.
            if (itemVm.getIconRes(context) != 0) {
                icoView.setImageResource(itemVm.getIconRes(context));
            } else {
                icoView.setImageResource(R.drawable.ic_cat_placeholder);
            }
        }
    }
}
