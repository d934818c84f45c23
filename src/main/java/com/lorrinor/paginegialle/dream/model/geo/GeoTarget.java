/*
 * Base for search targets: an integer geoMode tags the kind (0 here; 1, 2 and 3 in the subclasses
 * shown), getPayload supplies its data and fillParams writes it into request parameters. The base
 * has no payload and adds no parameters. Only geoMode is parceled, and subclass parcel
 * constructors read it first through super(in), so writeToParcel and those constructors must keep
 * the same field order.
 */
package com.lorrinor.paginegialle.dream.model.geo;

import android.os.Parcel;
import android.os.Parcelable;

import it.seat.android.opengl.map.model.Utm;
import it.evrelio.mobile.core.model.Parameters;

import java.util.List;

public class GeoTarget<T> implements Parcelable {

    public final int geoMode;
    /**
     * Not written to the parcel, so it is null after unparceling.
     */
    private List<Utm> mUtmList;

    protected GeoTarget(int mode) {
        geoMode = mode;
    }

    public GeoTarget() {
        this(0);
    }

    public T getPayload() {
        return null;
    }

    public boolean hasPayload() {
        final T payload = getPayload();
        return (payload != null);
    }

    public void fillParams(Parameters params) { }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(geoMode);
    }

    protected GeoTarget(Parcel in) {
        this.geoMode = in.readInt();
    }

    public void setUtmList(List<Utm> mUtmList) {
        this.mUtmList = mUtmList;
    }

    public List<Utm> getUtmList() {
        return mUtmList;
    }

    public static final Parcelable.Creator<GeoTarget> CREATOR = new Parcelable.Creator<GeoTarget>() {
        @Override
        public GeoTarget createFromParcel(Parcel source) {
            return new GeoTarget(source);
        }

        @Override
        public GeoTarget[] newArray(int size) {
            return new GeoTarget[size];
        }
    };
}
