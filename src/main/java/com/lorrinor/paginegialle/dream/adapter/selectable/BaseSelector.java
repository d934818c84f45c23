/*
 * Base class for selectors. It keeps an optional listener and an optional delegate and passes each
 * selection event on to both; subclasses hold the selection state and call the protected notify
 * methods. The listener is always told before the delegate. When either one is null, that side is
 * skipped.
 */
package com.lorrinor.paginegialle.dream.adapter.selectable;

public abstract class BaseSelector implements Selector {

    private SelectorListener listener;
    private SelectorDelegate delegate;

    @Override
    public void setListener(final SelectorListener listener) {
        this.listener = listener;
    }

    @Override
    public void click(int adapterPosition) {
        // A click is reported only to the listener. It does not change the selection or refresh
        // the delegate.
        noitfyClick(adapterPosition);
    }

    @Override
    public void setDelegate(final SelectorDelegate delegate) {
        this.delegate = delegate;
    }

    protected void notifySelect(final int adapterPosition) {
        if (listener != null) {
            listener.onSelectItemAtPosition(adapterPosition);
        }
        if (delegate != null) {
            delegate.select(adapterPosition, true);
        }
    }

    protected void notifyDeselect(final int adapterPosition) {
        if (listener != null) {
            listener.onDeselectItemAtPosition(adapterPosition);
        }
        if (delegate != null) {
            delegate.select(adapterPosition, false);
        }
    }

    protected void notifyStartSelection() {
        if (listener != null) {
            listener.onStartSelection();
        }
    }

    /**
     * Clearing asks the delegate to refresh every row rather than one, because any position may
     * have changed.
     */
    protected void notifyClearSelection() {
        if (listener != null) {
            listener.onClearSelection();
        }
        if (delegate != null) {
            delegate.updateAll();
        }
    }

    protected void noitfyClick(int adapterPosition) {
        if (listener != null) {
            listener.onClickItem(adapterPosition);
        }
    }


}
