/*
 * One leg of a route, filled by Gson from keys such as rleg, coords and the steps_ arrays, and
 * passed between Android components as a Parcelable. It carries the step list, the leg's
 * coordinates, several per-step arrays, a route type string, and from, to, distance and time
 * integers. The getters return the stored lists and arrays themselves, so callers share them and
 * can change them. writeToParcel and the Parcel constructor must handle the same fields in the
 * same order.
 */
package it.evrelio.core.model.routing;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class RouteLeg implements Parcelable {

    @Expose
    @SerializedName("rleg")
    private List<RouteStep> mSteps;

    @Expose
    @SerializedName("coords")
    private Coord[] mCoordsArray;

    // ending index of the points for each leg step.
    @Expose
    @SerializedName("steps_ends")
    private int [] mStepEndsArray;

    //Starting point of polyline of the leg in the coords array
    @Expose
    @SerializedName("steps_coords")
    private int [] mStepIndexInCoordsArray;

    @Expose
    @SerializedName("steps_colors")
    private Color [] mStepColorsArray;

    @Expose
    @SerializedName("steps_type")
    private int [] mStepTypesArray;

    //Starting points of the leg step.
    @Expose
    @SerializedName("steps_ll")
    private Coord[] mStepLatLonArray;

    @Expose
    @SerializedName("steps_desc")
    private int [] mStepDescriptionArray;

    @Expose
    @SerializedName("rtg")
    private String mRouteType;

    @SerializedName("from")
    private int mFromId;

    @SerializedName("to")
    private int mToId;

    @SerializedName("td")
    private int mDistance;

    @SerializedName("tt")
    private int mTime;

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

    public String getRouteType() {
        return mRouteType;
    }

    /**
     * The type is trimmed but compared case-sensitively: " atq " is true, while "ATQ" and null are
     * false.
     */
    public boolean isPublicTransport()
    {
        return  mRouteType!=null ? mRouteType.trim().equals("atq") : false;
    }

    public Coord [] getCoords(){
        return mCoordsArray;
    }

    public int [] getStepEnds() {
        return mStepEndsArray;
    }

    public int [] getStepIndexInCoords() {
        return mStepIndexInCoordsArray;
    }

    public Color [] getStepColors() {
        return mStepColorsArray;
    }

    public int [] getStepTypes() {
        return mStepTypesArray;
    }

    public Coord [] getStepLatLons() {
        return mStepLatLonArray;
    }

    public int [] getStepDescriptions() {
        return mStepDescriptionArray;
    }

    public List<RouteStep> getSteps() {
        return mSteps;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order differs from declaration order: the four ints, the route type, the steps, then the
     * arrays; the constructor below mirrors it.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeInt(this.mTime);
        dest.writeInt(this.mDistance);
        dest.writeInt(this.mFromId);
        dest.writeInt(this.mToId);
        dest.writeString(this.mRouteType);
        // writeList writes each step as a tagged value, so its elements must be types Parcel can
        // write.
        dest.writeList(this.mSteps);
        dest.writeTypedArray(this.mCoordsArray, flags);
        dest.writeTypedArray(this.mStepColorsArray, flags);
        dest.writeIntArray(this.mStepEndsArray);
        dest.writeIntArray(this.mStepIndexInCoordsArray);
        dest.writeIntArray(this.mStepTypesArray);
        dest.writeTypedArray(this.mStepLatLonArray, flags);
        dest.writeIntArray(this.mStepDescriptionArray);
    }

    public RouteLeg() {
    }

    protected RouteLeg(Parcel in) {

        this.mTime = in.readInt();
        this.mDistance = in.readInt();
        this.mFromId = in.readInt();
        this.mToId = in.readInt();
        this.mRouteType = in.readString();
        // A null step list is written as length -1 and read back as this empty list, whereas null
        // typed and int arrays come back as null.
        this.mSteps = new ArrayList<RouteStep>();
        // mSteps is read using RouteStep's class loader.
        in.readList(this.mSteps, RouteStep.class.getClassLoader());
        // Coord and Color are rebuilt through their CREATOR fields, which must read what their
        // writeToParcel wrote.
        this.mCoordsArray = in.createTypedArray(Coord.CREATOR);
        this.mStepColorsArray = in.createTypedArray(Color.CREATOR);
        this.mStepEndsArray = in.createIntArray();
        this.mStepIndexInCoordsArray = in.createIntArray();
        this.mStepTypesArray = in.createIntArray();
        this.mStepLatLonArray = in.createTypedArray(Coord.CREATOR);
        this.mStepDescriptionArray = in.createIntArray();
    }

    public static final Parcelable.Creator<RouteLeg> CREATOR = new Parcelable.Creator<RouteLeg>() {
        public RouteLeg createFromParcel(Parcel source) {
            return new RouteLeg(source);
        }

        public RouteLeg[] newArray(int size) {
            return new RouteLeg[size];
        }
    };
}
