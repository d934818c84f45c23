/*
 * Mode 3 search target that restricts results to a polygon of map points and also passes the
 * device's current location when it is known.
 */
package com.lorrinor.paginegialle.dream.model.geo;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import it.seat.android.opengl.map.model.LatLng;
import it.evrelio.core.service.MyLocation;
import it.evrelio.mobile.core.model.Parameters;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class GeoTargetArea extends GeoTarget<List<LatLng>> {
    public final List<LatLng> area;

    public GeoTargetArea(List<LatLng> a) {
        super(3);
        area = a;
    }

    @Override
    public List<LatLng> getPayload() {
        return area;
    }

    @Override
    public void fillParams(Parameters params) {
        if(hasPayload()) {
            List<LatLng> payload = getPayload();
            List<String> sbPoly = new ArrayList<>(payload.size());
            for (LatLng point : payload) {
                // Each vertex is written longitude first with Locale.US, so the decimal separator
                // is a dot and %f gives six decimals.
                sbPoly.add(String.format(Locale.US, "%f %f", point.longitude, point.latitude));
            }
            // Repeating the first vertex closes the ring: (lat 45, lon 9) and (lat 46, lon 10)
            // give "9.000000 45.000000,10.000000 46.000000,9.000000 45.000000". An empty list
            // passes hasPayload and throws here on get(0).
            sbPoly.add(String.format(Locale.US, "%f %f", payload.get(0).longitude, payload.get(0).latitude));
            params.set("polygon", TextUtils.join(",", sbPoly));
        }
        // Set whether or not a polygon was given; with no known location, lat and lon are left as
        // they are.
        final Location currentLocation = MyLocation.getInstance().getLocation();
        if (currentLocation != null) {
            final String latString = "" + currentLocation.getLatitude();
            params.set("lat", latString);
            final String lonString = "" + currentLocation.getLongitude();
            params.set("lon", lonString);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Written after geoMode and read back in the same order by the parcel constructor.
        dest.writeTypedList(this.area);
    }

    protected GeoTargetArea(Parcel in) {
        super(in);
        this.area = in.createTypedArrayList(LatLng.CREATOR);
    }

    public static final Parcelable.Creator<GeoTargetArea> CREATOR = new Parcelable.Creator<GeoTargetArea>() {
        @Override
        public GeoTargetArea createFromParcel(Parcel source) {
            return new GeoTargetArea(source);
        }

        @Override
        public GeoTargetArea[] newArray(int size) {
            return new GeoTargetArea[size];
        }
    };
}
