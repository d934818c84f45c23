/*
 * Whole route plan as parsed by Gson: regions, a list of legs, total distance and time, and from
 * and to ids. It is also a Parcelable, so it can be handed across Android components.
 */
package it.evrelio.core.model.routing;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class RoutePlan implements Parcelable {
    @Expose
    @SerializedName("regions")
    private List<RouteRegion> mRegions;

    @Expose
    @SerializedName("rplan")
    private List<RouteLeg> mLegs;

    @Expose
    @SerializedName("td")
    private int mDistance;

    @Expose
    @SerializedName("tt")
    private int mTime;

    @SerializedName("from")
    private int mFromId;

    @SerializedName("to")
    private int mToId;

    public int getTime() {
        return mTime;
    }

    public int getDistance() {
        return mDistance;
    }

    public int getFromId() {
        return mFromId;
    }

    public int getToId() {
        return mToId;
    }

    public List<RouteRegion> getRegions() {
        return mRegions;
    }

    public List<RouteLeg> getLegs() {
        return mLegs;
    }

    public RoutePlan() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Each leg is written through RouteLeg.writeToParcel nested inside this Parcel; the
     * constructor reads the same order back.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeInt(this.mTime);
        dest.writeInt(this.mDistance);
        dest.writeInt(this.mFromId);
        dest.writeInt(this.mToId);
        dest.writeTypedList(this.mRegions);
        dest.writeTypedList(this.mLegs);
    }

    protected RoutePlan(Parcel in) {

        this.mTime = in.readInt();
        this.mDistance = in.readInt();
        this.mFromId = in.readInt();
        this.mToId = in.readInt();
        // createTypedArrayList returns null for a list written as null, so null regions or legs
        // come back as null after the round trip.
        this.mRegions = in.createTypedArrayList(RouteRegion.CREATOR);
        this.mLegs = in.createTypedArrayList(RouteLeg.CREATOR);
    }

    public static final Parcelable.Creator<RoutePlan> CREATOR = new Parcelable.Creator<RoutePlan>() {
        public RoutePlan createFromParcel(Parcel source) {
            return new RoutePlan(source);
        }

        public RoutePlan[] newArray(int size) {
            return new RoutePlan[size];
        }
    };
}
