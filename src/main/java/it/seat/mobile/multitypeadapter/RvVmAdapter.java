/*
 * Drives a RecyclerView of mixed view models. Each model's getType() becomes its item view type,
 * and that type selects a registered RvVmViewBinder. The binder creates the holder, and the holder
 * then binds the model. Subclasses must register a binder with addItemType for every type that can
 * appear in the list. Until setVms supplies a list, the adapter reports zero items.
 */
package it.seat.mobile.multitypeadapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class RvVmAdapter extends RecyclerView.Adapter<RvVmAdapter.VmViewHolder> {

    private final LayoutInflater inflater;
    /**
     * Binders are keyed by their own getType(). Registering a second binder with the same type
     * replaces the first.
     */
    private final SparseArray<RvVmViewBinder> viewBinders;
    private List<RvBindableVm> reviewVms;

    public RvVmAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        viewBinders = new SparseArray<>();
    }

    /**
     * Only stores the list reference and makes no notify call, so the caller must trigger any
     * refresh itself.
     */
    public void setVms(List<RvBindableVm> reviewVms) {
        this.reviewVms = reviewVms;
    }

    protected final void addItemType(RvVmViewBinder rvViewBinder) {
        viewBinders.put(rvViewBinder.getType(), rvViewBinder);
    }

    @Override
    public int getItemViewType(int position) {
        return reviewVms.get(position).getType();
    }

    @Override
    public VmViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // A type with no registered binder makes get return null, and the call fails here.
        return viewBinders.get(viewType).createViewHolder(inflater, parent, viewType);
    }

    @Override
    public void onBindViewHolder(VmViewHolder holder, int position) {
        holder.bind(getItem(position));
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the RecyclerView can query the adapter before setVms is
        // called.
        return reviewVms != null ? reviewVms.size() : 0;
    }

    private RvBindableVm getItem(int position) {
        return reviewVms.get(position);
    }

    public static abstract class VmViewHolder<V extends View, VM extends RvBindableVm> extends RecyclerView.ViewHolder {

        public VmViewHolder(V view) {
            super(view);
        }

        protected V getView() {
            // This unchecked cast holds because the constructor only accepts a V as the item view.
            return (V) itemView;
        }

        public abstract void bind(VM item);
    }

}
