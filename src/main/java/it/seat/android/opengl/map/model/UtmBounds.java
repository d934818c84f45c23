/*
 * Axis-aligned rectangle given by its northeast and southwest corner points, with an inclusive
 * contains test, a center, and an including method that returns a grown copy. The Builder widens a
 * box one point at a time, and the first point fixes both corners. Parcel form: northeast then
 * southwest, each as two doubles, written and read in the same order.
 */
package it.seat.android.opengl.map.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A UTM rectangle, with 2 edges along the easting and the other 2 edges along the northing.
 */
public class UtmBounds implements Parcelable {
    public final Utm northeast;
    public final Utm southwest;

    public static UtmBounds.Builder builder() {
        return new UtmBounds.Builder();
    }

    public UtmBounds(Utm northeast, Utm southwest) {
        this.northeast = northeast;
        this.southwest = southwest;
    }

    /**
     * Every edge is inclusive, so points exactly on the border count as inside; the test assumes
     * northeast is at or above southwest on both axes.
     */
    public boolean contains(Utm point) {
        return point.easting >= southwest.easting && point.easting <= northeast.easting &&
               point.northing >= southwest.northing && point.northing <= northeast.northing;
    }

    /**
     * Midpoint of the two corners: NE (10, 20) with SW (0, 4) gives (5, 12).
     */
    public Utm getCenter() {
        return new Utm((northeast.easting + southwest.easting) / 2.0,
                       (northeast.northing + southwest.northing) / 2.0);
    }

    /** Return a new bounds that contain both the existing bounds and the new point */
    public UtmBounds including(Utm point) {
        // Both corners start as copies of the current ones, and only the side the point lies
        // beyond gets moved; this object is left unchanged.
        Utm.Builder ne = new Utm.Builder(northeast);
        Utm.Builder sw = new Utm.Builder(southwest);

        // else-if works because a point cannot be both east of northeast and west of southwest
        // while northeast.easting >= southwest.easting; a point inside the bounds changes nothing.
        if (point.easting > northeast.easting) ne.easting(point.easting);
        else if (point.easting < southwest.easting) sw.easting(point.easting);
        if (point.northing < southwest.northing) sw.northing(point.northing);
        else if (point.northing > northeast.northing) ne.northing(point.northing);

        return new UtmBounds(ne.build(), sw.build());
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof UtmBounds)) return false;

        UtmBounds utmBounds = (UtmBounds) o;

        // Null-safe corner comparison; hashCode likewise maps null corners to 0.
        if (northeast != null ? !northeast.equals(utmBounds.northeast) : utmBounds.northeast != null) return false;
        return !(southwest != null ? !southwest.equals(utmBounds.southwest) : utmBounds.southwest != null);

    }

    @Override
    public int hashCode() {
        int result = (northeast != null ? northeast.hashCode() : 0);
        result = 31 * result + (southwest != null ? southwest.hashCode() : 0);
        return result;
    }

    @Override public String toString() {
        final StringBuilder sb = new StringBuilder("UtmBounds{");
        sb.append("northeast=").append(northeast);
        sb.append(", southwest=").append(southwest);
        sb.append('}');
        return sb.toString();
    }

    //region --- Parcelable ---
    @Override public int describeContents() {
        return 0;
    }

    /** 1) Constructor taking a Parcel and giving you an object populated with it's values */
    public UtmBounds(Parcel in) {
        // The read order must match writeToParcel: northeast first, then southwest.
        northeast = Utm.CREATOR.createFromParcel(in);
        southwest = Utm.CREATOR.createFromParcel(in);
    }

    /** 2) write object values to passed Parcel */
    @Override public void writeToParcel(Parcel dest, int flags) {
        northeast.writeToParcel(dest, flags);
        southwest.writeToParcel(dest, flags);
    }

    public static final Parcelable.Creator<UtmBounds> CREATOR = new Parcelable.Creator<UtmBounds>() {
        // Calls the Parcel constructor and returns the new object
        @Override public UtmBounds createFromParcel(Parcel in) {
            return new UtmBounds(in);
        }

        @Override public UtmBounds[] newArray(int size) {
            return new UtmBounds[size];
        }
    };
    //endregion --- Parcelable ---


    //region --- Builder ---
    public static class Builder {
        private double northeastEasting, northeastNorthing;
        private double southwestEasting, southwestNorthing;
        /**
         * Counts include calls; only the first call seeds the corners. With no include calls,
         * build gives both corners at (0, 0).
         */
        private int n = 0;

        private Builder() {
        }

        public Builder include(Utm point) {
            n++;
            // The first point sets both corners to itself, giving a zero-size box that later
            // points widen.
            if (n == 1) {
                southwestEasting = northeastEasting = point.easting;
                southwestNorthing = northeastNorthing = point.northing;
            } else {
                // Each axis moves at most one edge per point: after (2, 3), including (5, 1)
                // raises the east edge to 5 and lowers the south edge to 1, giving NE (5, 3) and
                // SW (2, 1).
                if (point.easting > northeastEasting) northeastEasting = point.easting;
                else if (point.easting < southwestEasting) southwestEasting = point.easting;
                if (point.northing > northeastNorthing) northeastNorthing = point.northing;
                else if (point.northing < southwestNorthing) southwestNorthing = point.northing;
            }
            return this;
        }

        /**
         * Each build call creates new Utm corners from the current extremes, so the builder can
         * keep growing after a build.
         */
        public UtmBounds build() {
            return new UtmBounds(new Utm(northeastEasting, northeastNorthing), new Utm(southwestEasting, southwestNorthing));
        }
    }
    //endregion --- Builder ---
}
