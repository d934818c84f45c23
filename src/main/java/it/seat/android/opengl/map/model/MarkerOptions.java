/*
 * Holds the settings for one map marker: icon, position, title, snippet, visibility, and the
 * anchor points for the marker and its info window. Setters return this so calls can be chained,
 * and the constructor fills in defaults first. equals and hashCode compare every field. Instances
 * move through a Parcel, and the constructor that reads one must take the fields in exactly the
 * order writeToParcel puts them: snippet, title, visible, the four anchor floats, icon, then
 * position.
 */
package it.seat.android.opengl.map.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Mutable builder: each setter overwrites one field and returns the same instance, so an options
 * object reused for several markers carries earlier values along.
 */
public class MarkerOptions implements Parcelable {
    private float anchorU;
    private float anchorV;
    private BitmapDescriptor icon;
    private float infoWindowAnchorU;
    private float infoWindowAnchorV;
    private Utm position;
    private boolean visible;
    private String snippet;
    private String title;


    /**
     * Starts from an empty title and snippet, the default marker icon, visible, and both anchors
     * at (0.5, 1.0); position stays null until position() is called.
     */
    public MarkerOptions() {
        this.snippet = "";
        this.title = "";
        this.icon = BitmapDescriptorFactory.defaultMarker();
        this.visible = true;
        this.anchorU = 0.5f;
        this.anchorV = 1.0f;
        this.infoWindowAnchorU = 0.5f;
        this.infoWindowAnchorV = 1.0f;
    }

    /**
     * Stores u and v without range checks; any float, including values outside 0..1, is kept as
     * given.
     */
    public MarkerOptions anchor(float u, float v) {
        this.anchorU = u;
        this.anchorV = v;
        return this;
    }

    public float getAnchorU() {
        return this.anchorU;
    }

    public float getAnchorV() {
        return this.anchorV;
    }

    public BitmapDescriptor getIcon() {
        return this.icon;
    }

    public float getInfoWindowAnchorU() {
        return this.infoWindowAnchorU;
    }

    public float getInfoWindowAnchorV() {
        return this.infoWindowAnchorV;
    }

    public Utm getPosition() {
        return this.position;
    }

    public String getSnippet() {
        return this.snippet;
    }

    public String getTitle() {
        return this.title;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    public MarkerOptions infoWindowAnchor(float u, float v) {
        this.infoWindowAnchorU = u;
        this.infoWindowAnchorV = v;
        return this;
    }

    public boolean isVisible() {
        return this.visible;
    }

    /**
     * The Utm is stored by reference, not copied.
     */
    public MarkerOptions position(Utm position) {
        this.position = position;
        return this;
    }

    public MarkerOptions snippet(String snippet) {
        this.snippet = snippet;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public MarkerOptions visible(boolean visible) {
        this.visible = visible;
        return this;
    }

    @Override
    public boolean equals(Object o) {
        boolean result = false;
        if (this == o) result = true;
        else if (!(o instanceof MarkerOptions)) result = false;
        else {
            MarkerOptions that = (MarkerOptions) o;
            // Float.compare treats NaN as equal to NaN and 0.0f as different from -0.0f, unlike
            // the == operator.
            if (Float.compare(that.anchorU, anchorU) != 0) result = false;
            else if (Float.compare(that.anchorV, anchorV) != 0) result = false;
            else if (Float.compare(that.infoWindowAnchorU, infoWindowAnchorU) != 0) result = false;
            else if (Float.compare(that.infoWindowAnchorV, infoWindowAnchorV) != 0) result = false;
            else if (visible != that.visible) result = false;
            else if (icon != null ? !icon.equals(that.icon) : that.icon != null) result = false;
            else if (position != null ? !position.equals(that.position) : that.position != null) result = false;
            else if (snippet != null ? !snippet.equals(that.snippet) : that.snippet != null) result = false;
            else result = !(title != null ? !title.equals(that.title) : that.title != null);
        }
        return result;
    }

    @Override public int hashCode() {
        // A -0.0f anchor passes the != +0.0f test as false and hashes to 0, like +0.0f; equal
        // objects still get equal hashes, since equals only ever matches identical floats.
        int result = (anchorU != +0.0f ? Float.floatToIntBits(anchorU) : 0);
        result = 31 * result + (anchorV != +0.0f ? Float.floatToIntBits(anchorV) : 0);
        result = 31 * result + (icon != null ? icon.hashCode() : 0);
        result = 31 * result + (infoWindowAnchorU != +0.0f ? Float.floatToIntBits(infoWindowAnchorU) : 0);
        result = 31 * result + (infoWindowAnchorV != +0.0f ? Float.floatToIntBits(infoWindowAnchorV) : 0);
        result = 31 * result + (position != null ? position.hashCode() : 0);
        result = 31 * result + (visible ? 1 : 0);
        result = 31 * result + (snippet != null ? snippet.hashCode() : 0);
        result = 31 * result + (title != null ? title.hashCode() : 0);
        return result;
    }

    @Override public String toString() {
        final StringBuilder sb = new StringBuilder("MarkerOptions{");
        sb.append(", anchorU=").append(anchorU);
        sb.append(", anchorV=").append(anchorV);
        sb.append(", icon=").append(icon);
        sb.append(", infoWindowAnchorU=").append(infoWindowAnchorU);
        sb.append(", infoWindowAnchorV=").append(infoWindowAnchorV);
        sb.append(", position=").append(position);
        sb.append(", visible=").append(visible);
        sb.append(", snippet='").append(snippet).append('\'');
        sb.append(", title='").append(title).append('\'');
        sb.append('}');
        return sb.toString();
    }

    //region --- Parcelable ---
    @Override public int describeContents() {
        return 0;
    }

    // 1) Constructor taking a Parcel and giving you an object populated with it's values
    public MarkerOptions(Parcel in) {
        // The read order must mirror writeToParcel field for field, because a Parcel holds bare
        // values with no names; swapping two reads shifts every later value.
        snippet = in.readString();
        title = in.readString();
        visible = (in.readInt() != 0);
        anchorU = in.readFloat();
        anchorV = in.readFloat();
        infoWindowAnchorU = in.readFloat();
        infoWindowAnchorV = in.readFloat();
        // The icon is read through its CREATOR with no class marker, matching the inline
        // icon.writeToParcel call on the writing side.
        icon = BitmapDescriptor.CREATOR.createFromParcel(in);
        // readParcelable expects the class name that writeParcelable writes first, and the Utm
        // class loader is used to resolve it.
        position = in.readParcelable(Utm.class.getClassLoader());
    }

    // 2) write object values to passed Parcel
    @Override public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(snippet);
        dest.writeString(title);
        dest.writeInt(visible ? 1 : 0);
        dest.writeFloat(anchorU);
        dest.writeFloat(anchorV);
        dest.writeFloat(infoWindowAnchorU);
        dest.writeFloat(infoWindowAnchorV);
        icon.writeToParcel(dest, flags);
        dest.writeParcelable(position, flags);
    }

    /**
     * Static CREATOR lets Android rebuild MarkerOptions instances from a Parcel through the Parcel
     * constructor.
     */
    public static final Parcelable.Creator<MarkerOptions> CREATOR = new Parcelable.Creator<MarkerOptions>() {
        // Calls the Parcel constructor and returns the new object
        @Override public MarkerOptions createFromParcel(Parcel in) {
            return new MarkerOptions(in);
        }

        @Override public MarkerOptions[] newArray(int size) {
            return new MarkerOptions[size];
        }
    };
    //endregion --- Parcelable ---
}
