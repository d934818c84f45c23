package com.lorrinor.paginegialle.dream;

import com.lorrinor.paginegialle.dream.model.geo.GeoTarget;

/**
 * Common implementation for Geo target selection
 */
public interface OnTargetSelected {
    /**
     * Handle Geo Target selection
     * @param target Target.
     */
    void onTargetSelected(GeoTarget target);
}
