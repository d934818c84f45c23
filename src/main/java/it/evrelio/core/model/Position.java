/*
 * Point with coordinates, time, accuracy, provider and address parts, built from raw values, a
 * Location, a Place, a Theater or a FullResult. It can be written to a Parcel in a fixed field
 * order, sent by Java serialization, or turned into JSON by a shared Gson using the short names
 * lon, lat, loc, toponym and t. Every constructor except the default and the Parcel one sets
 * levelCoord to LEV_COORD_UNKNOWN.
 */
package it.evrelio.core.model;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import it.evrelio.mobile.core.model.FullResult;
import it.evrelio.mobile.core.model.Place;
import it.evrelio.mobile.core.model.Theater;

import java.io.Serializable;
import java.util.Date;
import java.util.GregorianCalendar;

public class Position implements Parcelable, Serializable {
    private static final long serialVersionUID = 6980878569232946527L;
    /**
     * Plain Gson, so only the SerializedName annotations rename fields; the static fields are
     * never written.
     */
    private static Gson gson = new Gson();
    @SerializedName("lon")
    private float longitude;
    @SerializedName("lat")
    private float latitude;
    private long time;
    private float accuracy;
    private String provider;
    @SerializedName("loc")
    private String city;
    private String prov;
    @SerializedName("toponym")
    private String toponym;

    /**
     * Values for levelCoord.
     */
    public static int LEV_COORD_UNKNOWN=-1;
    public static int LEV_COORD_STREET=6;

            /**
             * Serialized as "t"; there is no setter, so only the constructors, a Parcel or JSON
             * can set it.
             */
            @SerializedName("t")
    private int levelCoord;

    /**
     * Fixed default coordinates and the current time; levelCoord stays 0 rather than
     * LEV_COORD_UNKNOWN.
     */
    public Position() {
        this.longitude = 12.49363f;
        this.latitude = 41.89484f;
        this.time = new Date().getTime();
    }

    /**
     * Takes latitude before longitude and narrows both to float; it marks the point as manual,
     * with zero accuracy.
     */
    public Position(double latitude, double longitude, String city, String prov,String adr) {
        this.longitude = (float)longitude;
        this.latitude = (float)latitude;
        this.city=city;
        this.prov=prov;
        this.toponym = adr;
        this.time = GregorianCalendar.getInstance().getTimeInMillis();
        this.accuracy = 0;
        this.provider="MANUAL";
        this.levelCoord = LEV_COORD_UNKNOWN;
    }

    /**
     * The doubles are cast to float, so precision beyond about seven significant digits is lost;
     * the address fields stay null.
     */
    public Position(Location location) {
        this.longitude = (float) location.getLongitude();
        this.latitude = (float) location.getLatitude();
        this.time = location.getTime();
        this.accuracy = location.getAccuracy();
        this.provider = location.getProvider();
        this.levelCoord = LEV_COORD_UNKNOWN;
    }

    /**
     * The place's city and province must be non-null or this throws; time, accuracy and provider
     * keep their defaults of 0 and null.
     */
    public Position(Place place) {
        this.longitude = place.getLongitude();
        this.latitude = place.getLatitude();
        city = place.getCity().getDescription();
        prov = place.getProvince().getDescription();
        toponym = place.getAddress();
        levelCoord = LEV_COORD_UNKNOWN;
    }

    public Position(Theater theater) {
        // The coordinates come as strings; a null or non-numeric value makes parseFloat throw.
        this.latitude = Float.parseFloat(theater.getLatitude());
        this.longitude = Float.parseFloat(theater.getLongitude());
        city = theater.getCity();
        prov = null;
        this.toponym = theater.getAddress();
        this.levelCoord = LEV_COORD_UNKNOWN;
    }

    public Position(FullResult res) {
        this.latitude = res.getLatitude();
        this.longitude = res.getLongitude();
        city = res.getCity();
        prov = res.getProvince();
        // Uses the address when the result has no toponym.
        this.toponym = res.getToponym() != null ? res.getToponym() : res.getAddress();
        this.levelCoord= LEV_COORD_UNKNOWN;
    }

    public int getLevelCoord(){
        return levelCoord;
    }

    public float getLongitude() {
        return longitude;
    }

    public void setLongitude(float longitude) {
        this.longitude = longitude;
    }

    public float getLatitude() {
        return latitude;
    }

    public void setLatitude(float latitude) {
        this.latitude = latitude;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public float getAccuracy() {
        return accuracy;
    }

    public void setAccuracy(float accuracy) {
        this.accuracy = accuracy;
    }

    public String getProvider() {
        return provider;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    /**
     * Writes every instance field, including time, accuracy and provider, under their serialized
     * names.
     */
    public String toJson() {
        return gson.toJson(this);
    }

    public String getCity() {
        return city;
    }

    public String getProv() {
        return prov;
    }

    public String getToponym() {
        return toponym;
    }


    /**
     * Gson builds the object through the no-arg constructor, so JSON without lon or lat keeps the
     * default coordinates and the current time.
     */
    public static Position fromJson(final String json) {
        return gson.fromJson(json, Position.class);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order must match the Position(Parcel) constructor field by field, or the values
     * will be read into the wrong fields.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloat(this.longitude);
        dest.writeFloat(this.latitude);
        dest.writeLong(this.time);
        dest.writeFloat(this.accuracy);
        dest.writeString(this.provider);
        dest.writeString(this.city);
        dest.writeString(this.prov);
        dest.writeString(this.toponym);
        dest.writeInt(this.levelCoord);
    }

    protected Position(Parcel in) {
        this.longitude = in.readFloat();
        this.latitude = in.readFloat();
        this.time = in.readLong();
        this.accuracy = in.readFloat();
        this.provider = in.readString();
        this.city = in.readString();
        this.prov = in.readString();
        this.toponym = in.readString();
        this.levelCoord =in.readInt();
    }

    @Override
    public String toString() {
        // Returns only the city, which can be null.
        return city;
    }

    public static final Creator<Position> CREATOR = new Creator<Position>() {
        @Override
        public Position createFromParcel(Parcel source) {
            return new Position(source);
        }

        @Override
        public Position[] newArray(int size) {
            return new Position[size];
        }
    };

    public void setToponym(final String toponym) {
        this.toponym = toponym;
    }

    /**
     * True when any of the three address fields is non-null, even if it is an empty string.
     */
    public boolean hasAddress() {
        return (city != null || prov != null || toponym != null);
    }
}
