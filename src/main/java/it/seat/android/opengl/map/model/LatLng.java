/*
 * An immutable pair of public double coordinates with value equality, a Parcel form and a mutable
 * builder. equals and hashCode both work from the exact bit patterns of the two doubles, so points
 * that are equal always hash alike. The Parcel constructor and writeToParcel must keep the same
 * order, latitude then longitude. A Builder can start from an existing point, and each build()
 * call copies its current values into a new LatLng.
 */
package it.seat.android.opengl.map.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An immutable latitude/longitude pair, in degrees.
 */
public class LatLng implements Parcelable {
    /**
     * No range check is made, so any double, including NaN or a latitude above 90, is stored as
     * given.
     */
    public final double latitude, longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof LatLng)) return false;
        LatLng that = (LatLng) o;
        // Double.compare rather than == makes NaN equal to NaN and 0.0 differ from -0.0, which
        // matches the bit-based hashCode.
        return Double.compare(that.latitude, latitude) == 0 && Double.compare(that.longitude, longitude) == 0;
    }

    @Override public int hashCode() {
        long temp = Double.doubleToLongBits(latitude);
        // Each double is folded to an int by XOR-ing the high and low halves of its bits, the same
        // way Double.hashCode does, then combined with the usual 31 multiplier.
        int result = (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(longitude);
        return 31 * result + (int) (temp ^ (temp >>> 32));
    }

    @Override public String toString() {
        return "LatLng{latitude=" + latitude + ", longitude=" + longitude + '}';
    }

    //region --- Parcelable ---
    @Override public int describeContents() {
        return 0;
    }

    /**
     * Reads in the order writeToParcel writes, latitude then longitude; swapping either side would
     * silently exchange the coordinates.
     */
    public LatLng(Parcel in) {
        latitude = in.readDouble();
        longitude = in.readDouble();
    }

    @Override public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
    }

    public static final Parcelable.Creator<LatLng> CREATOR = new Parcelable.Creator<LatLng>() {
        @Override public LatLng createFromParcel(Parcel in) {
            return new LatLng(in);
        }

        @Override public LatLng[] newArray(int size) {
            return new LatLng[size];
        }
    };
    //endregion --- Parcelable ---

    //region --- Builder ---
    /**
     * Mutable; each build() returns a new LatLng, so one builder can serve many points.
     */
    public static class Builder {
        /**
         * A new Builder starts at 0, 0 until latitude or longitude is set.
         */
        private double latitude, longitude;

        public Builder() {
        }

        /**
         * A null point throws NullPointerException here.
         */
        public Builder(LatLng point) {
            this.latitude = point.latitude;
            this.longitude = point.longitude;
        }

        public Builder latitude(double latitude) {
            this.latitude = latitude;
            return this;
        }

        public Builder longitude(double longitude) {
            this.longitude = longitude;
            return this;
        }

        public LatLng build() {
            return new LatLng(latitude, longitude);
        }
    }
    //endregion --- Builder ---
}
