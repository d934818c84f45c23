/*
 * Mode 2 search target that sends a Position as a textual place rather than coordinates.
 * fillParams turns the position into a single "where" value, and from converts a mode 1
 * current-location target into this form so the same place can be searched by name.
 */
package com.lorrinor.paginegialle.dream.model.geo;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import it.evrelio.core.model.Position;
import it.evrelio.mobile.core.model.Parameters;

public class GeoTargetAddr extends GeoTargetPosition {

    public GeoTargetAddr(Position position) {
        super(2, position);
    }

    /**
     * Prepare request parameters for search by the position's city, province and toponym
     */
    @Override
    public void fillParams(Parameters params) {
        // Builds "City (Prov)" or "City", then ", Toponym": city Roma, province RM and toponym Via
        // Appia give "Roma (RM), Via Appia". With no city the value starts with ", ", and with
        // neither city nor toponym an empty where is still set.
        if (hasPayload()) {
            StringBuilder whereString = new StringBuilder();
            if (!TextUtils.isEmpty(position.getCity())) {
                if (!TextUtils.isEmpty(position.getProv())) {
                    whereString.append(String.format("%s (%s)", position.getCity(), position.getProv()));
                } else {
                    whereString.append(String.format("%s", position.getCity()));
                }
            }
            if (!TextUtils.isEmpty(position.getToponym())) {
                whereString.append(String.format(", %s", position.getToponym()));
            }
            params.set("where", whereString.toString());
        }
    }

    @SuppressLint("DefaultLocale")
    public static GeoTargetAddr from(GeoTarget geoTarget) {
        final GeoTargetAddr addr;

        // Mode 2 is already this type and is returned as is; a mode 1 payload is rewrapped as a
        // new address target; modes 0 and 3 throw, as in "Cannot convert GeoTarget 3 to
        // GeoTargetAddr".
        switch (geoTarget.geoMode) {
            case 2:
                addr = (GeoTargetAddr) geoTarget;
                break;
            case 1:
                addr = new GeoTargetAddr((Position) geoTarget.getPayload());
                break;
            default:
                throw new RuntimeException(String.format("Cannot convert GeoTarget %d to GeoTargetAddr", geoTarget.geoMode));
        }

        return addr;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    protected GeoTargetAddr(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<GeoTargetAddr> CREATOR = new Parcelable.Creator<GeoTargetAddr>() {
        @Override
        public GeoTargetAddr createFromParcel(Parcel source) {
            return new GeoTargetAddr(source);
        }

        @Override
        public GeoTargetAddr[] newArray(int size) {
            return new GeoTargetAddr[size];
        }
    };
}
