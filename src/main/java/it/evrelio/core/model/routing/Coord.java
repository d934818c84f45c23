/*
 * Holds a point as two mirrored pairs, lon/x and lat/y, which every constructor and setter keeps
 * equal; it travels through JSON, Java serialization and Parcels. Gson can fill each pair
 * separately from its own key, so the lon and lat getters fall back to x and y when their own
 * value is zero. Equality, hashing and toString use only x and y.
 */
package it.evrelio.core.model.routing;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Coord implements Parcelable, CoordConvertible, Serializable {
    private static final long serialVersionUID = -2995227192536176656L;

    @SerializedName("lon")
    private float lon;
    @SerializedName("lat")
    private float lat;

    @Expose
    @SerializedName("x")
    private float x;
    @Expose
    @SerializedName("y")
    private float y;

    private String data;

    public Coord() {
        lon = 0;
        x = 0;
        lat = 0;
        y = 0;
    }

    public Coord(float lon, float lat) {
        this.lon = lon;
        this.x = lon;
        this.lat = lat;
        this.y = lat;
    }

    @Override
    public float getX() {
        return x;
    }

    @Override
    public float getY() {
        return y;
    }

    /**
     * Example: JSON with only x 9.5 leaves lon at 0, so this returns 9.5; a real lon of 0 also
     * yields x.
     */
    public float getLon() {
        return lon == 0 ? x : lon;
    }

    public float getLat() {
        return lat == 0 ? y : lat;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setLon(float mLon) {
        this.x = mLon;
        this.lon = mLon;
    }

    public void setLat(float mLat) {
        this.y = mLat;
        this.lat = mLat;
    }

    @Override
    public void setX(float mX) {
        this.x = mX;
        this.lon = mX;
    }

    @Override
    public void setY(float mY) {
        this.y = mY;
        this.lat = mY;
    }

    /**
     * Float.compare tells -0.0f from +0.0f and treats NaN as equal to itself; lon, lat and data
     * are ignored.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;

        if (!(o instanceof Coord)) return false;

        Coord coord = (Coord) o;

        if (Float.compare(coord.x, x) != 0) return false;
        return Float.compare(coord.y, y) == 0;
    }

    @Override
    public int hashCode() {
        // Both zeros compare equal to +0.0f here, so either one hashes to 0, which keeps equal
        // objects at equal hashes.
        int result = (x != +0.0f ? Float.floatToIntBits(x) : 0);
        result = 31 * result + (y != +0.0f ? Float.floatToIntBits(y) : 0);
        return result;
    }

    @Override
    public String toString() {
        return "Coord{" +
                "x=" + x +
                ", y=" + y +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order lon, lat, x, y, data must match the Parcel constructor exactly.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloat(this.lon);
        dest.writeFloat(this.lat);
        dest.writeFloat(this.x);
        dest.writeFloat(this.y);
        dest.writeString(this.data);
    }

    public static final Parcelable.Creator<Coord> CREATOR = new Parcelable.Creator<Coord>() {
        public Coord createFromParcel(Parcel source) {
            return new Coord(source);
        }

        public Coord[] newArray(int size) {
            return new Coord[size];
        }
    };

    protected Coord(Parcel in) {
        this.lon = in.readFloat();
        this.lat = in.readFloat();
        this.x = in.readFloat();
        this.y = in.readFloat();
        this.data = in.readString();
    }
}
