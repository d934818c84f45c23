/*
 * Selector that holds at most one adapter position, where -1 means none. Selecting another
 * position replaces the current one, and deselecting works only for the current position.
 */
package com.lorrinor.paginegialle.dream.adapter.selectable;

import java.util.Collections;
import java.util.List;

public class SingleSelector extends BaseSelector {

    private int selectedPosition = -1;

    public SingleSelector() {
    }

    @Override
    public void select(int adapterPosition, boolean select) {

        if (selectedPosition == -1 && select) {
            notifyStartSelection();
        }

        // Selecting 5 while 2 is selected fires deselect 2, then select 5. Selecting the current
        // position again repeats both events for it.
        if (select) {
            if (selectedPosition != -1) {
                notifyDeselect(selectedPosition);
            }

            selectedPosition = adapterPosition;
            notifySelect(selectedPosition);

        } else if (selectedPosition == adapterPosition) {
            notifyDeselect(adapterPosition);
            selectedPosition = -1;
        }

        // Clear is reported whenever nothing is selected on exit, even if this call changed
        // nothing.
        if (selectedPosition == -1) {
            notifyClearSelection();
        }
    }

    @Override
    public void clear() {
        if (selectedPosition != -1) {
            // Routed through select, so clearing fires the same deselect and clear events as a
            // user deselect.
            select(selectedPosition, false);
        }
    }

    @Override
    public boolean isSelected(int adapterPosition) {
        // The negative check keeps -1 from ever reporting as selected.
        return adapterPosition >= 0 && selectedPosition == adapterPosition;
    }

    @Override
    public boolean hasSelection() {
        return selectedPosition != -1;
    }

    @Override
    public List<Integer> getSelected() {
        // Returns null, not an empty list, when nothing is selected.
        return selectedPosition == -1 ? null : Collections.singletonList(selectedPosition);
    }


}
