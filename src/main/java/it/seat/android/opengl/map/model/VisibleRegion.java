package it.seat.android.opengl.map.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The four corner points of the region plus their bounding box, passed whole through a Parcel.
 */
public class VisibleRegion implements Parcelable {
    /** The region’s nearLeft corner. */
    public final Utm nearLeft;

    /** The region’s nearRight corner. */
    public final Utm nearRight;

    /** The region’s farLeft corner. */
    public final Utm farLeft;

    /** The region’s farRight corner. */
    public final Utm farRight;

    /** The bounding box of the region. */
    public final UtmBounds utmBounds;

    /** Constructs a new VisibleRegion with given points */
    public VisibleRegion(Utm nearLeft, Utm nearRight, Utm farLeft, Utm farRight, UtmBounds utmBounds) {
        // Stores the arguments without checks. equals, hashCode and writeToParcel dereference
        // every corner, so a null corner makes them throw.
        this.nearLeft = nearLeft;
        this.nearRight = nearRight;
        this.farLeft = farLeft;
        this.farRight = farRight;
        this.utmBounds = utmBounds;
    }

    @Override public boolean equals(Object o) {
        boolean result = false;
        if (this == o) result = true;
        else if (!(o instanceof VisibleRegion)) result = false;
        else {
            VisibleRegion that = (VisibleRegion) o;
            // Only the four corners are compared. utmBounds is ignored here and in hashCode.
            if (!farLeft.equals(that.farLeft)) result = false;
            else if (!farRight.equals(that.farRight)) result = false;
            else if (!nearLeft.equals(that.nearLeft)) result = false;
            else result = nearRight.equals(that.nearRight);
        }
        return result;
    }

    @Override public int hashCode() {
        int result = farLeft.hashCode();
        result = 31 * result + farRight.hashCode();
        result = 31 * result + nearLeft.hashCode();
        result = 31 * result + nearRight.hashCode();
        return result;
    }

    @Override public String toString() {
        final StringBuilder sb = new StringBuilder("VisibleRegion{");
        sb.append("farLeft=").append(farLeft);
        sb.append(", farRight=").append(farRight);
        sb.append(", nearLeft=").append(nearLeft);
        sb.append(", nearRight=").append(nearRight);
        sb.append('}');
        return sb.toString();
    }

    //region --- Parcelable ---
    @Override public int describeContents() {
        return 0;
    }

    // 1) Constructor taking a Parcel and giving you an object populated with it's values
    private VisibleRegion(Parcel in) {
        // Reads the four corners and then the bounds, in the exact order writeToParcel uses.
        nearLeft = Utm.CREATOR.createFromParcel(in);
        nearRight = Utm.CREATOR.createFromParcel(in);
        farLeft = Utm.CREATOR.createFromParcel(in);
        farRight = Utm.CREATOR.createFromParcel(in);
        utmBounds = UtmBounds.CREATOR.createFromParcel(in);
    }

    // 2) write object values to passed Parcel
    @Override public void writeToParcel(Parcel dest, int flags) {
        nearLeft.writeToParcel(dest, flags);
        nearRight.writeToParcel(dest, flags);
        farLeft.writeToParcel(dest, flags);
        farRight.writeToParcel(dest, flags);
        utmBounds.writeToParcel(dest, flags);
    }

    public static final Parcelable.Creator<VisibleRegion> CREATOR = new Parcelable.Creator<VisibleRegion>() {
        // Calls the Parcel constructor and returns the new object
        @Override public VisibleRegion createFromParcel(Parcel in) {
            // This is the only route to the private Parcel constructor.
            return new VisibleRegion(in);
        }

        @Override public VisibleRegion[] newArray(int size) {
            return new VisibleRegion[size];
        }
    };
    //endregion --- Parcelable ---
}
