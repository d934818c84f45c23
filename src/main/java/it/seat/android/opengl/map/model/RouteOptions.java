package it.seat.android.opengl.map.model;

import android.os.Parcel;
import android.os.Parcelable;

import it.seat.android.opengl.map.internal.PolylineImpl;
import it.seat.android.opengl.map.internal.PolylineOverlay;
import it.seat.android.opengl.map.internal.RouteImpl;

/**
 * Polyline options plus the indexes of turning points. The array defaults to empty and is not null
 * unless set to null.
 */
public class RouteOptions extends PolylineOptions {
    protected int[] turningPointsIndex = new int[]{};

    public RouteOptions() {}

    public int[] getTurningPointsIndex() {
        return turningPointsIndex;
    }

    /**
     * Keeps the caller's array itself, not a copy.
     */
    public void setTurningPointsIndex(int[] turningPointsIndex) {
        this.turningPointsIndex = turningPointsIndex;
    }

    //region --- Parcelable ---

    @Override
    public int describeContents() {
        return 0;
    }

    /** 1) Constructor taking a Parcel and giving you an object populated with it's values */
    public RouteOptions(Parcel in) {
        // The base fields come first in the parcel, so super must read them before the index
        // array.
        super(in);
        this.turningPointsIndex = in.createIntArray();
    }

    /** 2) write object values to passed Parcel */
    @Override public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeIntArray(this.turningPointsIndex);
    }

    /**
     * Hides PolylineOptions.CREATOR, so unparceling a RouteOptions yields a RouteOptions with its
     * turning points.
     */
    public static final Parcelable.Creator<PolylineOptions> CREATOR = new Parcelable.Creator<PolylineOptions>() {
        // Calls the Parcel constructor and returns the new object
        @Override
        public RouteOptions createFromParcel(Parcel in) {
            return new RouteOptions(in);
        }

        @Override
        public RouteOptions[] newArray(int size) {
            return new RouteOptions[size];
        }
    };
    //endregion --- Parcelable ---

    @Override public PolylineImpl toImpl(PolylineOverlay polylineOverlay) {
        return new RouteImpl(polylineOverlay, this);
    }
}
