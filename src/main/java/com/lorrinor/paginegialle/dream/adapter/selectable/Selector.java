/*
 * Contract for a selection model over adapter positions, with two callbacks: a delegate that lets
 * the adapter refresh rows, and a listener that lets the screen react to selection changes and
 * clicks.
 */
package com.lorrinor.paginegialle.dream.adapter.selectable;

import java.util.List;

public interface Selector {

    void setDelegate(final SelectorDelegate delegate);

    void setListener(SelectorListener listener);

    void select(int adapterPosition, boolean s);

    void clear();

    boolean isSelected(int adapterPosition);

    boolean hasSelection();

    /**
     * With nothing selected, SingleSelector returns null and MultiSelector returns an empty list.
     */
    List<Integer> getSelected();

    void click(int adapterPosition);

    public static interface SelectorDelegate {

        void select(final int adapterPosition, boolean selected);

        void updateAll();
    }

    public static interface SelectorListener {

        void onDeselectItemAtPosition(int adapterPosition);

        void onSelectItemAtPosition(int adapterPosition);

        void onStartSelection();

        void onClearSelection();

        void onClickItem(int adapterPosition);
    }
}
