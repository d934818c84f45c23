package it.seat.android.opengl.map;

import android.graphics.Point;

import it.seat.android.opengl.map.internal.ProjectionImpl;
import it.seat.android.opengl.map.model.Utm;
import it.seat.android.opengl.map.model.VisibleRegion;

/**
 * A grouped set of functions to transform between geographical coordinates and screen pixels.
 */
public class Projection {

    private static final String TAG = Projection.class.getName();

	/**
	 * All calls are forwarded to this object; the class keeps no state of its own.
	 */
	private final ProjectionImpl projectionImpl;

	public Projection(ProjectionImpl projectionImpl) {
		this.projectionImpl = projectionImpl;
	}

	/**
	 * Converts a geographic location to a location on the screen in pixels.
	 */
	public Point toScreenLocation(Utm location) {
		// Conversion follows the current camera, so results change after any camera move.
		return projectionImpl.toScreenLocation(location);
	}

	/**
	 * Converts a location on the screen to a geographical location.
	 */
	public Utm fromScreenLocation(Point point) {
		return projectionImpl.fromScreenLocation(point);
	}

	/**
	 * Returns the region of the map currently visible in the mapView.
	 */
	public VisibleRegion getVisibleRegion() {
		return projectionImpl.getVisibleRegion();
	}

	/**
	 * Returns whether the given screen point is inside the visible area of the mapView.
	 */
	public boolean isVisibleScreenLocation(Point point) {
		// Checks the point against the visible area on screen, not against any map bounds.
		return projectionImpl.isVisibleScreenLocation(point);
	}

}
