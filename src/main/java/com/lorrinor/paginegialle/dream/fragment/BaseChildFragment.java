/*
 * Abstract base for child fragments that hold a WhereView, which each subclass supplies. Requests
 * to open the where-selection screen go to a delegate set by the host. When that screen returns
 * with request code 1 and RESULT_OK, a selected position is stored in MyLocation, and the returned
 * extras are pushed into the WhereView through onNewBundle.
 */
package com.lorrinor.paginegialle.dream.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.lorrinor.paginegialle.dream.model.geo.GeoTarget;
import com.lorrinor.paginegialle.dream.widget.WhereView;

import it.evrelio.core.model.Position;
import it.evrelio.core.service.MyLocation;

public abstract class BaseChildFragment extends Fragment {

    /**
     * Set by the host through setDelegate; while it is null, startWhereActivity does nothing.
     */
    private ChildFragmentDelegate delegate;

    public interface ChildFragmentDelegate {
        void startWhereActivity(WhereView whereView, boolean selectOnlyPosition);
    }

    public void setDelegate(ChildFragmentDelegate delegate) {
        this.delegate = delegate;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // update: orientation change
        if (getView() != null) {
            getView().invalidate();
        }
    }

    /**
     * Also usable by the host directly; it returns without effect for a null bundle, a bundle
     * without the geo key, or a subclass that returns no WhereView.
     */
    public void onNewBundle(Bundle bundle) {
        if (bundle == null) return;

        final WhereView whereView = getWhereView();

        if ((bundle.containsKey("WhereSelectionActivity.geo")) &&
                (whereView != null)) {
            whereView.updateWithBundle(bundle);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 is handled here; any other code is left to the super call.
        switch(requestCode) {
            case 1: {
                // ignore result if canceled
                if (resultCode == Activity.RESULT_OK) {
                    if (data.hasExtra("WhereSelectionActivity.geo")) {
                        final GeoTarget geoTarget = (GeoTarget) data.getParcelableExtra(
                                "WhereSelectionActivity.geo"
                        );
                        // The payload is cast to Position only when geoMode is 1, so other modes
                        // skip MyLocation and only update the view below.
                        if (geoTarget != null && geoTarget.geoMode == 1) {
                            // a position was selected
                            MyLocation.getInstance().setPosition((Position) geoTarget.getPayload());
                        }
                    }
                    // show selected possible location or position
                    onNewBundle(data.getExtras());
                }
                break;
            }
        }
    }

    /**
     * Passes the subclass's current WhereView so the delegate knows which view the selection
     * belongs to.
     */
    protected void startWhereActivity(boolean selectOnlyPosition) {
        if (delegate != null) {
            delegate.startWhereActivity(getWhereView(), selectOnlyPosition);
        }
    }

    public abstract WhereView getWhereView();
}
