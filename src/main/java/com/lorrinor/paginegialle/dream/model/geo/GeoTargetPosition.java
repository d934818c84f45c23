package com.lorrinor.paginegialle.dream.model.geo;

import android.os.Parcel;

import it.evrelio.core.model.Position;

/**
 * Target that carries a Position (current location or address); the Position follows geoMode in
 * the parcel and may be null.
 */
public abstract class GeoTargetPosition extends GeoTarget<Position> {

    public Position position;

    protected GeoTargetPosition(int geoMode, Position position) {
        super(geoMode);
        this.position = position;
    }

    protected GeoTargetPosition(Parcel in) {
        super(in);
        // Must read in the same order as writeToParcel: the superclass fields (geoMode) first,
        // then the position.
        position = in.readParcelable(Position.class.getClassLoader());
    }

    @Override
    public Position getPayload() {
        return position;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Written after the superclass fields, matching the order read by the Parcel constructor.
        dest.writeParcelable(position, flags);
    }
}
