/*
 * Holds the mutable state of the GPS position marker: a Utm center, an orientation mode, an
 * accuracy radius, a bearing and visibility. Each is set through a setter that returns this, so
 * calls can be chained. A new instance starts at the Utm conversion of latitude 45, longitude 9 in
 * SeatMap.EUROPE_UTM_ZONE, with radius 0, MODE_NORTH, bearing 0 and not visible. Equality, hashing
 * and parcelling cover all five fields.
 */
package it.seat.android.opengl.map.model;

import android.os.Parcel;
import android.os.Parcelable;

import it.seat.android.opengl.map.utils.ProjectionConversion;
import it.seat.android.opengl.map.SeatMap;

public class GpsMarker implements Parcelable{
    /**
     * Parcelled by ordinal, so reordering or removing constants changes how stored parcels are
     * read.
     */
    public enum GpsMode{
        MODE_NORTH,
        MODE_COMPASS
    }

    private Utm center;
    private GpsMode gpsMode;
    private double accuracyRadius;
    private float bearing;
    /**
     * Not set by the constructor, so it starts false until visible(true) is called.
     */
    private boolean visible;


    public GpsMarker(){
        center = ProjectionConversion.LLtoUTM(new LatLng(45,9),SeatMap.EUROPE_UTM_ZONE);
        accuracyRadius = 0;
        gpsMode = GpsMode.MODE_NORTH;
        bearing = 0;
    }

    public GpsMarker center(Utm center) {
        this.center = center;
        return this;
    }

    public GpsMarker gpsMode(GpsMode gpsMode){
        this.gpsMode = gpsMode;
        return this;
    }

    public Utm getCenter() {
        return center;
    }

    public GpsMode getGpsMode() {
        return gpsMode;
    }

    /**
     * Takes a float and widens it into the double field; radius(double) writes the same field.
     */
    public GpsMarker accuracyRadius(float accuracyRadius) {
        this.accuracyRadius = accuracyRadius;
        return this;
    }

    public double getAccuracyRadius() {
        return accuracyRadius;
    }

    public float getBearing() {
        return bearing;
    }

    public boolean isVisible() {
        return visible;
    }

    public GpsMarker radius(double radius){
        accuracyRadius = radius;
        return this;
    }

    public GpsMarker bearing(float bearing){
        this.bearing = bearing;
        return this;
    }

    public GpsMarker visible(boolean visible){
        this.visible = visible;
        return this;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The getClass comparison means a subclass instance never equals a GpsMarker. The center
        // must be non-null or the last line throws NullPointerException.
        if (o == null || getClass() != o.getClass()) return false;

        GpsMarker gpsMarker = (GpsMarker) o;

        if (gpsMode != gpsMarker.gpsMode) return false;
        if (Double.compare(gpsMarker.accuracyRadius, accuracyRadius) != 0) return false;
        if (Float.compare(gpsMarker.bearing, bearing) != 0) return false;
        if (visible != gpsMarker.visible) return false;
        return center.equals(gpsMarker.center);
    }

    @Override
    public int hashCode() {
        int result;
        long temp;
        result = center.hashCode();
        result = 31 * result + gpsMode.ordinal();
        temp = Double.doubleToLongBits(accuracyRadius);
        // Folds the 64 bits of the double into 32 by XOR of its high and low halves.
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        result = 31 * result + (bearing != +0.0f ? Float.floatToIntBits(bearing) : 0);
        result = 31 * result + (visible ? 1 : 0);
        return result;
    }

    @Override
    public String toString() {
        return "GpsMarker{" +
                "center=" + center +
                ", gpsMode=" + gpsMode +
                ", accuracyRadius=" + accuracyRadius +
                ", bearing=" + bearing +
                ", visible=" + visible +
                '}';
    }

    public GpsMarker(final Parcel source) {
        center = source.readParcelable(Utm.class.getClassLoader());
        // Reads in write order; an ordinal outside the enum range throws
        // ArrayIndexOutOfBoundsException.
        gpsMode = GpsMode.values()[source.readInt()];
        accuracyRadius = source.readDouble();
        bearing = source.readFloat();
        visible = (source.readInt()!=0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(center, flags);
        dest.writeInt(gpsMode.ordinal());
        dest.writeDouble(accuracyRadius);
        dest.writeFloat(bearing);
        // true is written as -1 and read back as true, because the Parcel constructor tests for
        // any nonzero value.
        dest.writeInt(visible ? -1 : 0);
    }

    public static final Parcelable.Creator<GpsMarker> CREATOR = new Parcelable.Creator<GpsMarker>() {
        public GpsMarker createFromParcel(Parcel source) {
            return new GpsMarker(source);
        }

        public GpsMarker[] newArray(int size) {
            return new GpsMarker[size];
        }
    };
}
