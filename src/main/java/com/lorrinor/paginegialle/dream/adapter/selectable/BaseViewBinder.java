/*
 * RecyclerView holder that ties one model item to a row view and to a shared Selector. bind stores
 * the model, lets the subclass fill the view through bindView, then reads the selector to restore
 * the row's active look and calls the updateView hook. A long click toggles the row and reports
 * the new state to the selector, while a plain click is passed on only as a click.
 * ViewBinderCreator lets an adapter build subclasses without knowing their type.
 */
package com.lorrinor.paginegialle.dream.adapter.selectable;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

public abstract class BaseViewBinder<T> extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

    private T model;

    private Selector selector;
    private boolean selectable = true;
    private boolean active = false;

    public BaseViewBinder(View itemView, Selector selector) {
        super(itemView);

        this.selector = selector;
    }

    /**
     * SelectableAdapter calls this on every bind, so the active state is read from the selector
     * each time rather than kept from the item the recycled row showed before.
     */
    void bind(T model) {
        this.model = model;
        bindView();
        if (selector != null) {
            setActive(selector.isSelected(getAdapterPosition()));
            updateView();
        }
    }

    public void updateView() {
    }

    public boolean isSelectable() {
        return selectable;
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;

        // From API level 11 the activated state drives the highlight; older platforms use the
        // selected state instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            itemView.setActivated(active);
        } else {
            itemView.setSelected(active);
        }
    }

    public abstract void bindView();


    public T getModel() {
        return model;
    }

    @Override
    public boolean onLongClick(View view) {

        boolean result = false;

        // When the row is not selectable or has no selector, this returns false and leaves the
        // long click unconsumed.
        if (isSelectable() && selector != null) {
            setActive(result = !isActive());
            selector.select(getAdapterPosition(), isActive());
            result = true;
        }

        return result;
    }

    @Override
    public void onClick(View view) {
        // NO_POSITION means the holder has no current adapter position, and the click is dropped.
        if (selector != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
            selector.click(getAdapterPosition());
        }
    }


    public static interface ViewBinderCreator<M, T extends BaseViewBinder<M>> {

        T create(Context context, ViewGroup parent, Selector selector);
    }
}
