/*
 * Mode 1 search target that sends a Position as lat and lon coordinates; GeoTargetAddr.from can
 * turn it into the address form of the same position.
 */
package com.lorrinor.paginegialle.dream.model.geo;

import android.os.Parcel;
import android.os.Parcelable;

import it.evrelio.core.model.Position;
import it.evrelio.mobile.core.model.Parameters;

public class GeoTargetCurrLoc extends GeoTargetPosition {

    public GeoTargetCurrLoc(Position p) {
        super(1, p);
    }

    /**
     * Prepare request parameters for search with the position's coordinates
     */
    @Override
    public void fillParams(Parameters params) {
        if(hasPayload()) {
            Position position = getPayload();

            // String concatenation uses Double.toString, so the coordinate text does not depend on
            // the default locale.
            params.set("lat", "" + position.getLatitude());
            params.set("lon", "" + position.getLongitude());
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Adds nothing after the parent's data, so the parcel constructor only needs super(in).
        super.writeToParcel(dest, flags);
    }

    protected GeoTargetCurrLoc(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<GeoTargetCurrLoc> CREATOR = new Parcelable.Creator<GeoTargetCurrLoc>() {
        @Override
        public GeoTargetCurrLoc createFromParcel(Parcel source) {
            return new GeoTargetCurrLoc(source);
        }

        @Override
        public GeoTargetCurrLoc[] newArray(int size) {
            return new GeoTargetCurrLoc[size];
        }
    };
}
