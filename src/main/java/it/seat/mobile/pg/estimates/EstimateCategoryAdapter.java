/*
 * Adapter that shows a list of OptionVm as clickable category items, each a text view with its
 * thumbnail drawn above the label. A click travels from the view holder, which reports its adapter
 * position, to the adapter's single mClickToChildListener. That listener looks up the option at
 * that position and passes its id to the listener set with setOnChildClickListener. setData swaps
 * the whole list and redraws everything.
 */
package it.seat.mobile.pg.estimates;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorrinor.paginegialle.dream.R;
import com.lorrinor.paginegialle.dream.widget.RequestEstimateMenuView;

import java.util.List;

/**
 *Category recycler view adapter
 */

public class EstimateCategoryAdapter extends RecyclerView.Adapter<EstimateCategoryAdapter.CategoryViewHolder> {
    /**
     * Stays null until setData is called. Until then getItemCount reports zero, so no row is bound
     * against it.
     */
    List<OptionVm> mData;
    RequestEstimateMenuView.OnChildClickListener mOnChildClickListener;
    private final LayoutInflater mLayoutInflater;

    public EstimateCategoryAdapter(Context context) {
        mLayoutInflater = LayoutInflater.from(context);
    }

    public void setData(List<OptionVm> newdata) {
        mData = newdata;
        notifyDataSetChanged();
    }

    @Override
    public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = mLayoutInflater.inflate(R.layout.component_request_estimate_item, parent, false);
        return new CategoryViewHolder(v);
    }


    @Override
    public void onBindViewHolder(CategoryViewHolder holder, int position) {
        final Context context = mLayoutInflater.getContext();
        final OptionVm item = mData.get(position);
        // Every holder gets the same adapter-level listener, which resolves positions against the
        // current mData.
        holder.bind(item, mClickToChildListener);
    }

    @Override
    public int getItemCount() {
        return mData != null ? mData.size() : 0;
    }

    /**
     * May be set or replaced at any time. Clicks made while it is null are ignored.
     */
    public void setOnChildClickListener(RequestEstimateMenuView.OnChildClickListener onChildClickListener) {
        mOnChildClickListener = onChildClickListener;
    }

    private OnItemClickListener mClickToChildListener = new OnItemClickListener() {
        @Override
        public void onClick(View view, int position) {
            if (mOnChildClickListener != null && position != RecyclerView.NO_POSITION) {
                // position is the one getAdapterPosition returned; during a layout change
                // it can be NO_POSITION (-1), and such clicks are dropped.
                mOnChildClickListener.onClick(mData != null ? mData.get(position).id : null);
            }
        }
    };

    public interface OnItemClickListener {
        void onClick(View view, int position);
    }

    public static class CategoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final TextView category;
        private OnItemClickListener childListener;

        public CategoryViewHolder(View itemView) {
            super(itemView);
            // The inflated item layout must itself be a TextView, since the root view is cast
            // directly.
            this.category = (TextView) itemView;
        }

        void bind(OptionVm item, OnItemClickListener onClickListener) {
            final int thumbSize = itemView.getContext().getResources().getDimensionPixelSize(R.dimen.pg_estimates_thumb_size);
            final Drawable thumbDrawable = ContextCompat.getDrawable(itemView.getContext(), item.thumbIcoRes);
            // setCompoundDrawables draws with the drawable's own bounds, so they are set here to a
            // thumbSize square first.
            thumbDrawable.setBounds(0, 0, thumbSize, thumbSize);

            // Listener and text are reset on each bind because holders are recycled across
            // positions.
            itemView.setOnClickListener(this);
            childListener = onClickListener;
            category.setText(item.label);
            category.setCompoundDrawables(null, thumbDrawable, null, null);
        }

        @Override
        public void onClick(View view) {
            if (childListener != null) {
                childListener.onClick(itemView, getAdapterPosition());
            }
        }
    }
}
