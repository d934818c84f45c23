/*
 * Pairs a view type with a factory for its holders. RvVmAdapter finds the binder by getType() and
 * then calls createViewHolder.
 */
package it.seat.mobile.multitypeadapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class RvVmViewBinder<V extends View, VM extends RvBindableVm> {

    public abstract int getType();

    public abstract RvVmAdapter.VmViewHolder<V, VM> createViewHolder(LayoutInflater layoutInflater, ViewGroup parent, int type);

}
