/*
 * Immutable planar point given by easting and northing doubles. equals matches exact values, and a
 * second equals accepts an epsilon for a tolerant match. compareTo orders points north to south,
 * then west to east. The Parcel form is two doubles, and the nested Builder makes adjusted copies
 * of a point.
 */
package it.seat.android.opengl.map.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Utm implements Parcelable, Comparable<Utm> {
    public final double easting, northing;

    public Utm(double easting, double northing) {
        this.easting = easting;
        this.northing = northing;
    }

    /**
     * Each axis must differ by at most epsilon: with epsilon 0.5, (1.0, 2.0) matches (1.4, 2.5)
     * but not (1.6, 2.0); a NaN difference fails the <= test, so it never matches.
     */
    public boolean equals(Object o, float epsilon) {
        boolean result = false;
        if (this == o) result = true;
        else if (!(o instanceof Utm)) result = false;
        else {
            Utm that = (Utm) o;
            if (!(Math.abs(that.easting - easting) <= epsilon)) result = false;
            else result = (Math.abs(that.northing - northing) <= epsilon);
        }
        return result;
    }

    @Override public boolean equals(Object o) {
        boolean result = false;
        if (this == o) result = true;
        else if (!(o instanceof Utm)) result = false;
        else {
            Utm that = (Utm) o;
            // Double.compare counts NaN as equal to itself and 0.0 as different from -0.0, which
            // keeps equals consistent with the bit-based hashCode.
            if (Double.compare(that.easting, easting) != 0) result = false;
            else result = (Double.compare(that.northing, northing) == 0);
        }
        return result;
    }

    @Override public int hashCode() {
        int result;
        long temp;
        // Each double's 64 bits are folded into 32 by XOR-ing the high half into the low half, and
        // the easting result is combined with the northing result by the usual 31 multiplier.
        temp = Double.doubleToLongBits(easting);
        result = (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(northing);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        return result;
    }

    @Override public String toString() {
        return "Utm{" +
                "easting=" + easting +
                ", northing=" + northing +
                '}';
    }

    /** Orders by descending northing; with equal northing, returns -1 when this easting is smaller, 1 when larger, otherwise 0 */
    @Override public int compareTo(Utm another) {
        // Larger northing sorts first: (5, 10) compared to (3, 20) returns 1, so (3, 20) comes
        // before it; with equal northing, the smaller easting comes first.
        if (northing < another.northing) return 1;
        else if (northing > another.northing) return -1;
        else if (easting < another.easting) return -1;
        else if (easting > another.easting) return 1;
        else return 0;
    }


    //region --- Parcelable ---
    @Override public int describeContents() {
        return 0;
    }

    /** 1) Constructor taking a Parcel and giving you an object populated with it's values */
    public Utm(Parcel in) {
        easting = in.readDouble();
        northing = in.readDouble();
    }

    /** 2) write object values to passed Parcel */
    @Override public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(easting);
        dest.writeDouble(northing);
    }

    public static final Parcelable.Creator<Utm> CREATOR = new Parcelable.Creator<Utm>() {
        // Calls the Parcel constructor and returns the new object
        @Override public Utm createFromParcel(Parcel in) {
            return new Utm(in);
        }

        @Override public Utm[] newArray(int size) {
            return new Utm[size];
        }
    };
    //endregion --- Parcelable ---

    //region --- Builder ---
    public static class Builder {
        private double easting, northing;

        public Builder(Utm point) {
            // A null point leaves both coordinates at 0.0.
            if (point != null) {
                this.easting = point.easting;
                this.northing = point.northing;
            }
        }

        public Builder() {
            // The no-argument builder starts from these fixed coordinates, not from zero.
            this.easting = 12.0d;
            this.northing = 45.0d;
        }

        public Builder easting(double easting) {
            this.easting = easting;
            return this;
        }

        public Builder northing(double northing) {
            this.northing = northing;
            return this;
        }

        public Utm build() {
            return new Utm(easting, northing);
        }
    }
    //endregion
}
