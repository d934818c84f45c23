package it.seat.android.opengl.map;

import it.seat.android.opengl.map.model.Utm;

import java.util.EnumSet;

/**
 * Defines a camera move, supporting absolute moves as well as relative moves.
 * 
 * Objects should be constructed using the static factory methods in the {@link CameraUpdateFactory} class
 */
public class CameraUpdate {

    public enum CameraUpdateType {
        ZOOM, TARGET, BEARING, TILT
    }

    /**
     * This is the target zoom (only set when ZOOM is in types)
     */
    public final float zoom;

    /**
     * This is the target heading (only set when BEARING is in types)
     */
    public final float bearing;

    /**
     * This is the target tilt (only set when TILT is in types)
     */
    public final float tilt;

    /**
     * This is the target utm (only set when TARGET is in types)
     */
    public final Utm target;

    /**
     * This is the type of change (can be a set of CameraUpdateType)
     */
    public final EnumSet<CameraUpdateType> types;

    /**
     * Changes the camera to the specified zoom
     */
    CameraUpdate(float zoom) {
        // Fields not in types are set to -1 so readers must check types rather than the value; -1
        // can be a legal bearing, so the sentinel alone is not enough.
        this.types = EnumSet.of(CameraUpdateType.ZOOM);
        this.zoom = zoom;
        this.target = null;
        this.bearing = -1;
        this.tilt = -1;
    }

    /**
     * Only ZOOM, BEARING and TILT take a single float; TARGET needs a Utm and is rejected here.
     */
    CameraUpdate(CameraUpdateType type, float value) {
        this.types = EnumSet.of(type);
        switch (type) {
        case ZOOM:
            this.zoom = value;
            this.target = null;
            this.bearing = -1.f;
            this.tilt = -1.f;
            break;
        case BEARING:
            this.zoom = -1.f;
            this.target = null;
            this.bearing = value;
            this.tilt = -1.f;
            break;
        case TILT:
            this.zoom = -1.f;
            this.target = null;
            this.bearing = -1.f;
            this.tilt = value;
            break;
        // TARGET reaches this branch and throws, because one float cannot carry a position.
        default:
            throw new UnsupportedOperationException("Can't set " + type + " with value " + value);
        }
    }

    /**
     * Changes the camera to the specified position and zoom
     */
    CameraUpdate(Utm target, float z) {
        this.types = EnumSet.of(CameraUpdateType.ZOOM, CameraUpdateType.TARGET);
        this.zoom = z;
        this.target = target;
        this.bearing = -1.f;
        this.tilt = -1.f;
    }

    /**
     * Changes the camera to the specified position
     */
    CameraUpdate(Utm target) {
        this.types = EnumSet.of(CameraUpdateType.TARGET);
        this.zoom = -1.f;
        this.target = target;
        this.bearing = -1.f;
        this.tilt = -1.f;
    }

    /**
     * Changes the camera to the specified heading, tilt and zoom
     */
    CameraUpdate(float bearing, float tilt, float zoom) {
        this.types = EnumSet.of(CameraUpdateType.ZOOM, CameraUpdateType.BEARING, CameraUpdateType.TILT);
        this.zoom = zoom;
        this.target = null;
        this.bearing = bearing;
        this.tilt = tilt;
    }

    /**
     * Changes the camera to the specified heading, position, tilt and zoom
     */
    CameraUpdate(float bearing, Utm target, float tilt, float zoom) {
	    // Marks all four fields as set, so every value passed in is applied, including a null
	    // target.
	    this(EnumSet.of(CameraUpdateType.ZOOM, CameraUpdateType.TARGET, CameraUpdateType.BEARING, CameraUpdateType.TILT), bearing, target, tilt, zoom);
	}

	CameraUpdate(EnumSet<CameraUpdateType> types, float bearing, Utm target, float tilt, float zoom) {
        // The set is cloned so later changes to the caller's EnumSet cannot alter this final,
        // shared update.
        this.types = types.clone();
        this.zoom = zoom;
        this.target = target;
        this.bearing = bearing;
        this.tilt = tilt;
	}

}
