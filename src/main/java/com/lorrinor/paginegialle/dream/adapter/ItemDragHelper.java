/*
 * Declares the callbacks an adapter implements for removing or moving rows by position.
 */
package com.lorrinor.paginegialle.dream.adapter;

public class ItemDragHelper {
    public interface Adapter {
        void onItemDismiss(int position);

        void onItemMove(int fromPosition, int toPosition);
    }

}
