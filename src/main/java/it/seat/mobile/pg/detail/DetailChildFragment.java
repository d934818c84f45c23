/*
 * Base fragment that holds one FullResult listing, which subclasses read through getDetail. The
 * listing survives recreation because onSaveInstanceState writes it to the bundle and onCreate
 * reads it back when none was set.
 */
package it.seat.mobile.pg.detail;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import it.evrelio.mobile.core.model.FullResult;

public abstract class DetailChildFragment extends Fragment {

    private FullResult detail;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only a detail not already given through setDetail is restored. On a first creation the
        // bundle is null, so setDetail must be called before onCreate runs.
        if (detail == null) {
            detail = (FullResult) savedInstanceState.getSerializable("ListingOnMapActivity.result");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putSerializable("ListingOnMapActivity.result", detail);
        super.onSaveInstanceState(outState);
    }

    public void setDetail(FullResult detail) {
        this.detail = detail;
    }

    public FullResult getDetail() {
        return detail;
    }
}
