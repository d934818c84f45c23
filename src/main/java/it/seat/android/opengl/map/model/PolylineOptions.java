/*
 * Collects the points and visibility for a polyline before one exists, then toImpl turns them into
 * a PolylineImpl bound to a PolylineOverlay. add calls append in order, so the point order is the
 * drawing order. The Parcel form is the point list followed by an int for visibility. RouteOptions
 * extends this class and overrides toImpl.
 */
package it.seat.android.opengl.map.model;

import android.os.Parcel;
import android.os.Parcelable;

import it.seat.android.opengl.map.internal.PolylineImpl;
import it.seat.android.opengl.map.internal.PolylineOverlay;

import java.util.ArrayList;
import java.util.List;

public class PolylineOptions implements Parcelable {
    /**
     * Protected so RouteOptions can read and set it; it starts empty and grows only through add.
     */
    protected List<Utm> points = new ArrayList<>();
    protected boolean visible = true;

    public PolylineOptions() {}

    public PolylineOptions add(Utm point) {
        points.add(point);
        return this;
    }

    public PolylineOptions add(Utm... points) {
        for (Utm p : points) {
            this.points.add(p);
        }
        return this;
    }

    /**
     * Returns the live list, not a copy, so changes made through it change these options.
     */
    public List<Utm> getPoints() {
        return points;
    }

    public boolean isVisible() {
        return visible;
    }

    public PolylineOptions visible(boolean visible) {
        this.visible = visible;
        return this;
    }

    @Override public String toString() {
        final StringBuilder sb = new StringBuilder("PolylineOptions{");
        sb.append("points=").append(points);
        sb.append(", visible=").append(visible);
        sb.append('}');
        return sb.toString();
    }

    //region --- Parcelable ---

    @Override
    public int describeContents() {
        return 0;
    }

    // 1) Constructor taking a Parcel and giving you an object populated with it's values
    public PolylineOptions(Parcel in) {
        // readArrayList builds a fresh list, replacing the field's initial empty list.
        points = in.readArrayList(Utm.class.getClassLoader());
        visible = (in.readInt() != 0);
    }

    // 2) write object values to passed Parcel
    @Override public void writeToParcel(Parcel dest, int flags) {
        dest.writeList(points);
        // Writes -1 for true; the reader tests != 0, so any nonzero int, -1 included, reads back
        // as true.
        dest.writeInt(visible ? -1 : 0);
    }

    public static final Parcelable.Creator<PolylineOptions> CREATOR = new Parcelable.Creator<PolylineOptions>() {
        // Calls the Parcel constructor and returns the new object
        @Override
        public PolylineOptions createFromParcel(Parcel in) {
            return new PolylineOptions(in);
        }

        @Override
        public PolylineOptions[] newArray(int size) {
            return new PolylineOptions[size];
        }
    };
    //endregion --- Parcelable ---

    public PolylineImpl toImpl(PolylineOverlay polylineOverlay) {
        // The new impl gets these options along with the overlay; subclasses override this to
        // return their own impl type.
        return new PolylineImpl(polylineOverlay, this);
    }
}
