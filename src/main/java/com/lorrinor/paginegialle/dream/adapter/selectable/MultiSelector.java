/*
 * Selector that keeps any number of adapter positions in a set. select adds or removes one
 * position. It reports start when the set is empty on entry and clear when it is empty on exit.
 * Select and deselect events fire only for real changes, so selecting a position twice or
 * deselecting one that is absent produces neither.
 */
package com.lorrinor.paginegialle.dream.adapter.selectable;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MultiSelector extends BaseSelector {

    private Set<Integer> selectedItems = new HashSet<Integer>();

    public MultiSelector() {
    }

    @Override
    public void select(int adapterPosition, boolean select) {

        if (selectedItems.isEmpty()) {
            notifyStartSelection();
        }

        if (select) {
            if (!selectedItems.contains(adapterPosition)) {
                selectedItems.add(adapterPosition);
                notifySelect(adapterPosition);
            }
        } else {
            if (selectedItems.remove(adapterPosition)) {
                notifyDeselect(adapterPosition);
            }
        }

        if (selectedItems.isEmpty()) {
            notifyClearSelection();
        }
    }

    @Override
    public void clear() {
        // Each position is deselected in the set's iteration order, which is unspecified, and then
        // a single clear event follows.
        for (Integer position : selectedItems) {
            notifyDeselect(position);
        }
        selectedItems.clear();
        notifyClearSelection();
    }

    @Override
    public boolean isSelected(int adapterPosition) {
        return selectedItems.contains(adapterPosition);
    }

    @Override
    public boolean hasSelection() {
        return !selectedItems.isEmpty();
    }

    @Override
    public List<Integer> getSelected() {
        // Returns a new list, so callers can change it without touching the selection; its order
        // follows the set.
        return new ArrayList<Integer>(selectedItems);
    }
}
