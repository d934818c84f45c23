package com.lorrinor.paginegialle.dream.listener;

/**
 * A panel over the map that follows the map being enlarged or reduced.
 */
public interface MapActionListener {

    /**
     * Called on each toggle with the state the map has after it.
     */
    void onMapToggle(boolean mapVisible);
}
