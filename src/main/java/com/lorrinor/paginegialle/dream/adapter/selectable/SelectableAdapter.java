/*
 * RecyclerView adapter over a list that builds rows through a ViewBinderCreator and links them to
 * a Selector. The constructor registers the adapter as the selector's delegate. Each selection
 * change then comes back as notifyItemChanged for one row, or as notifyDataSetChanged on clear,
 * and the rebind reads the selector again to set the row's highlight.
 */
package com.lorrinor.paginegialle.dream.adapter.selectable;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.List;

public class SelectableAdapter<T> extends RecyclerView.Adapter<BaseViewBinder<T>> implements Selector.SelectorDelegate {

    private final Selector selector;
    private final BaseViewBinder.ViewBinderCreator<T, BaseViewBinder<T>> creator;
    private final List<T> data;
    private final Context context;

    public SelectableAdapter(List<T> data, Context context,
                             BaseViewBinder.ViewBinderCreator<T, BaseViewBinder<T>> creator, Selector selector) {
        super();
        this.data = data;
        this.context = context;
        this.creator = creator;
        this.selector = selector;
        // The selector must be non-null here, and from now on it holds a reference to this
        // adapter.
        this.selector.setDelegate(this);
    }

    @Override
    public BaseViewBinder<T> onCreateViewHolder(ViewGroup parent, int viewType) {
        return creator.create(context, parent, selector);
    }

    @Override
    public void onBindViewHolder(BaseViewBinder<T> holder, int position) {
        T result = data.get(position);
        holder.bind(result);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return data == null ? 0 : data.size();
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public void select(int adapterPosition, boolean selected) {
        // Positions outside the current list, such as stale ones after the data shrank, are
        // ignored rather than passed to notifyItemChanged.
        if (adapterPosition >= 0 && adapterPosition < getItemCount()) {
            notifyItemChanged(adapterPosition);
        }
    }

    @Override
    public void updateAll() {
        notifyDataSetChanged();
    }
}
