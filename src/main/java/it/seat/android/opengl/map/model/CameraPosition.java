/*
 * Holds an immutable camera state made of bearing, a Utm target, tilt and zoom. It can be built
 * directly or through the nested Builder, which starts from fixed defaults or from a previous
 * position and records whether any setter changed a value. Equality and hashing cover all four
 * fields. Parcelling writes and reads them in the same order, so instances can be passed between
 * Android components.
 */
package it.seat.android.opengl.map.model;

import android.os.Parcel;
import android.os.Parcelable;

import it.seat.android.opengl.map.utils.ProjectionConversion;
import it.seat.android.opengl.map.SeatMap;

/**
 * An immutable class that aggregates all camera position parameters.
 * The target is expressed as a Utm position.
 */
public class CameraPosition implements Parcelable {
    /**
     * Bearing in degrees clockwise from north.
     */
    public final float bearing;
    /**
     * The location that the camera is pointing at.
     */
    public final Utm target;
    /**
     * The angle, in degrees, of the camera.
     */
    public final float tilt;
    /**
     * The zoom level near the center of the screen.
     */
    public final float zoom;

    /**
     * Arguments come in the order target, zoom, tilt, bearing, which differs from the field order;
     * build() passes them in this same order.
     */
    public CameraPosition(Utm target_, float zoom_, float tilt_, float bearing_) {
        this.bearing = bearing_;
        this.target = target_;
        this.tilt = tilt_;
        this.zoom = zoom_;
    }

    public static CameraPosition.Builder Builder() {
        return new CameraPosition.Builder();
    }

    public static CameraPosition.Builder Builder(CameraPosition previous) {
        return new CameraPosition.Builder(previous);
    }

    /**
     * Floats are compared with Float.compare, so 0.0 and -0.0 differ and NaN equals NaN. The
     * target must be non-null or the last step throws NullPointerException.
     */
    public boolean equals(Object o) {
        if(this == o) {
            return true;
        } else if(!(o instanceof CameraPosition)) {
            return false;
        } else {
            CameraPosition that = (CameraPosition)o;
            if(Float.compare(that.bearing, this.bearing) != 0) {
                return false;
            } else if(Float.compare(that.tilt, this.tilt) != 0) {
                return false;
            } else if(Float.compare(that.zoom, this.zoom) != 0) {
                return false;
            } else {
                return this.target.equals(that.target);
            }
        }
    }

    public int hashCode() {
        // Zero floats contribute 0. Since -0.0F != 0.0F is false, -0.0 also hashes to 0, so
        // positions that equals tells apart can share a hash.
        int result = this.bearing != 0.0F?Float.floatToIntBits(this.bearing):0;
        result = 31 * result + this.target.hashCode();
        result = 31 * result + (this.tilt != 0.0F?Float.floatToIntBits(this.tilt):0);
        result = 31 * result + (this.zoom != 0.0F?Float.floatToIntBits(this.zoom):0);
        return result;
    }

    public String toString() {
        return "CameraPosition{bearing=" + this.bearing + ", target=" + this.target + ", tilt=" + this.tilt + ", zoom=" + this.zoom + '}';
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them: bearing, target, tilt,
     * zoom. Changing either side alone misreads every later value.
     */
    private CameraPosition(Parcel in) {
        this.bearing = in.readFloat();
        this.target = Utm.CREATOR.createFromParcel(in);
        this.tilt = in.readFloat();
        this.zoom = in.readFloat();
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloat(this.bearing);
        this.target.writeToParcel(dest, flags);
        dest.writeFloat(this.tilt);
        dest.writeFloat(this.zoom);
    }

    public static class Builder {
        /**
         * The default target is that latitude/longitude converted to Utm in
         * SeatMap.EUROPE_UTM_ZONE, computed again for each new Builder; other defaults are zoom
         * 16, bearing 0 and tilt 90.
         */
        private Utm target = ProjectionConversion.LLtoUTM(new LatLng(41.9, 12.5),SeatMap.EUROPE_UTM_ZONE);
        private float zoom = 16.0F;
        private float bearing = 0.0F;
        private float tilt = 90F;
        /**
         * Starts false and turns true only when a setter receives a value different from the
         * current one.
         */
        private boolean modified = false;

        public Builder() {
        }

        /**
         * A null previous leaves every default in place; copying values here does not set
         * modified.
         */
        public Builder(CameraPosition previous) {
            this();
            if(previous != null) {
                this.bearing = previous.bearing;
                this.target = previous.target;
                this.tilt = previous.tilt;
                this.zoom = previous.zoom;
            }
        }

        public CameraPosition.Builder bearing(float bearing) {
            if(this.bearing != bearing) {
                this.bearing = bearing;
                this.modified = true;
            }
            return this;
        }

        public CameraPosition.Builder target(Utm target) {
            // Targets are compared by reference, so passing an equal but distinct Utm still marks
            // the builder modified.
            if(this.target != target) {
                this.target = target;
                this.modified = true;
            }
            return this;
        }

        public CameraPosition.Builder tilt(float tilt) {
            if (this.tilt != tilt) {
                this.tilt = tilt;
                this.modified = true;
            }
            return this;
        }

        public CameraPosition.Builder zoom(float zoom) {
            if(this.zoom != zoom) {
                this.zoom = zoom;
                this.modified = true;
            }
            return this;
        }

        public boolean isModified() {
            return this.modified;
        }

        public CameraPosition build() {return new CameraPosition(this.target, this.zoom, this.tilt, this.bearing); }
    }

    public static final Creator<CameraPosition> CREATOR = new Creator<CameraPosition>() {
        public CameraPosition createFromParcel(Parcel source) {
            return new CameraPosition(source);
        }

        public CameraPosition[] newArray(int size) {
            return new CameraPosition[size];
        }
    };
}
