/*
 * Represents a latitude/longitude rectangle by its northeast and southwest corners and answers
 * containment and center queries on it. The nested Builder grows the rectangle point by point.
 * including returns a new bounds stretched to cover one more point. Latitudes and longitudes are
 * compared as plain numbers.
 */
package it.seat.android.opengl.map.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An immutable class representing a latitude/longitude aligned rectangle.
 */
public class LatLngBounds implements Parcelable {
    public static Builder builder() {
        return new Builder();
    }

    /**
     * Creates the bounds from the northeast and southwest corners.
     */
    public LatLngBounds(LatLng northeast, LatLng southwest) {
        // Null corners are stored as given; equals, hashCode, contains, getCenter, including and
        // writeToParcel then throw NullPointerException.
        if (northeast != null) this.northeast = northeast;
        else this.northeast = null;
        if (southwest != null) this.southwest = southwest;
        else this.southwest = null;
    }

    public final LatLng northeast;
    public final LatLng southwest;

    public boolean equals(Object o) {
        if(this == o) {
            return true;
        } else if(!(o instanceof LatLngBounds)) {
            return false;
        } else {
            LatLngBounds that = (LatLngBounds)o;
            return this.northeast.equals(that.northeast)?this.southwest.equals(that.southwest):false;
        }
    }

    public int hashCode() {
        int result = this.northeast.hashCode();
        return 31 * result + this.southwest.hashCode();
    }

    public String toString() {
        return "LatLngBounds{northeast=" + this.northeast + ", southwest=" + this.southwest + '}';
    }

    public boolean contains(LatLng bound) {
        // All four edges are inclusive. If the southwest longitude exceeds the northeast
        // longitude, no point passes.
        return bound.latitude >= this.southwest.latitude && bound.latitude <= this.northeast.latitude && bound.longitude >= this.southwest.longitude && bound.longitude <= this.northeast.longitude;
    }

    public LatLng getCenter() {
        // Takes the plain average of each coordinate. Example: NE (46, 10) and SW (44, 8) give
        // center (45, 9).
        return new LatLng((this.northeast.latitude + this.southwest.latitude) / 2.0D, (this.northeast.longitude + this.southwest.longitude) / 2.0D);
    }

    public LatLngBounds including(LatLng point) {
        LatLng.Builder boundsBuilderNE = new LatLng.Builder(northeast);
        LatLng.Builder boundsBuilderSW = new LatLng.Builder(southwest);
        // An else-if is enough while northeast is at or above southwest, since a point cannot lie
        // both above and below. Example: NE (46, 10), SW (44, 8) and point (47, 7) give NE (47,
        // 10) and SW (44, 7).
        if (point.latitude > northeast.latitude) {
            boundsBuilderNE.latitude(point.latitude);
        } else if (point.latitude < southwest.latitude) {
            boundsBuilderSW.latitude(point.latitude);
        }
        if (point.longitude < southwest.longitude) {
            boundsBuilderSW.longitude(point.longitude);
        } else if (point.longitude > northeast.longitude) {
            boundsBuilderNE.longitude(point.longitude);
        }
        return new LatLngBounds(boundsBuilderNE.build(), boundsBuilderSW.build());
    }

    public LatLngBounds(Parcel in) {
        // Reads northeast then southwest, matching the order writeToParcel writes them.
        this.northeast = LatLng.CREATOR.createFromParcel(in);
        this.southwest = LatLng.CREATOR.createFromParcel(in);
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        this.northeast.writeToParcel(dest, flags);
        this.southwest.writeToParcel(dest, flags);
    }

    public static class Builder {
        private double northeastLatitude;
        private double northeastLongitude;
        private double southwestLatitude;
        private double southwestLongitude;
        /**
         * Counts included points so that the first one can set both corners. Calling build()
         * before any include gives two corners at (0, 0), the default double values.
         */
        private int count = 0;

        private Builder() {

        }

        public LatLngBounds build() {
            return new LatLngBounds(
                    new LatLng(northeastLatitude, northeastLongitude),
                    new LatLng(southwestLatitude, southwestLongitude));
        }

        public Builder include(LatLng point) {
            this.count++;
            // The first point collapses the rectangle onto itself; later points only push a corner
            // outward, so northeast never falls below southwest.
            if (count == 1) {
                this.northeastLatitude = this.southwestLatitude = point.latitude;
                this.northeastLongitude = this.southwestLongitude = point.longitude;
            } else {
                if (point.latitude > northeastLatitude) {
                    this.northeastLatitude = point.latitude;
                } else if (point.latitude < southwestLatitude) {
                    this.southwestLatitude = point.latitude;
                }
                if (point.longitude > northeastLongitude) {
                    this.northeastLongitude = point.longitude;
                } else if (point.longitude < southwestLongitude) {
                    this.southwestLongitude = point.longitude;
                }
            }
            return this;
        }
    }

    public static final Creator<LatLngBounds> CREATOR = new Creator<LatLngBounds>() {
        public LatLngBounds createFromParcel(Parcel source) {
            return new LatLngBounds(source);
        }

        public LatLngBounds[] newArray(int size) {
            return new LatLngBounds[size];
        }
    };
}
