/*
 * Red, green and blue of a route step's colour. Gson reads the values from the keys r, g and b,
 * and the class can be passed between components as a Parcelable. The parcel holds the three ints
 * in the order red, green, blue.
 */
package it.evrelio.core.model.routing;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The colour in which a step of the route is drawn, as red, green and blue.
 */
public class Color implements Parcelable {

    @Expose
    @SerializedName("r")
    private int red;
    @Expose
    @SerializedName("g")
    private int green;
    @Expose
    @SerializedName("b")
    private int blue;

    public Color() {
    }

    /**
     * Must read the ints in the same order writeToParcel writes them.
     */
    protected Color(Parcel in) {
        this.red = in.readInt();
        this.green = in.readInt();
        this.blue = in.readInt();
    }

    @Override
    public int describeContents() {
        // The parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(red);
        dest.writeInt(green);
        dest.writeInt(blue);
    }

    /**
     * The platform uses this to rebuild instances from a parcel.
     */
    public static final Parcelable.Creator<Color> CREATOR = new Parcelable.Creator<Color>() {
        public Color createFromParcel(Parcel source) {
            return new Color(source);
        }

        public Color[] newArray(int size) {
            return new Color[size];
        }
    };
}
