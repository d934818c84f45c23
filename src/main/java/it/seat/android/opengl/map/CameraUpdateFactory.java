package it.seat.android.opengl.map;

import android.graphics.Rect;

import it.seat.android.opengl.map.model.CameraPosition;
import it.seat.android.opengl.map.model.Utm;
import it.seat.android.opengl.map.model.UtmBounds;

import java.util.EnumSet;

/**
 * Defines a variety of updates that move the camera in two dimensions
 */
public class CameraUpdateFactory {

    private static final String TAG = CameraUpdateFactory.class.getName();
    private static MapView mapView = null;

	/**
	 * The caller chooses which fields apply; values for types left out of the set are carried but
	 * should be ignored.
	 */
	public static CameraUpdate newCameraPosition(EnumSet<CameraUpdate.CameraUpdateType> types, float bearing, Utm target, float tilt, float zoom) {
        return new CameraUpdate(types, bearing, target, tilt, zoom);
    }

    /**
     * Returns a {@link CameraUpdate} that transforms the camera so that the specified {@link CameraPosition} becomes the new camera position
     */
    public static CameraUpdate newCameraPosition(CameraPosition cameraPosition) {
        return new CameraUpdate(cameraPosition.bearing, cameraPosition.target, cameraPosition.tilt, cameraPosition.zoom);
    }

    /**
     * Returns a {@link CameraUpdate} that moves the camera so that the center of the map becomes the given location.
     */
    public static CameraUpdate newUtm(Utm location) {
        return new CameraUpdate(location);
    }

    /**
     * Returns a {@link CameraUpdate} that transforms the camera such that the specified bounds are centered on screen at the greatest possible zoom
     * level.
     * 
     * @param bounds
     *            A {@link UtmBounds} specifying the values for north, south, east and west
     * @param padding
     *            Size for padding in pixels, specified in a single dimension. The padding is used to inset the utmbounds from the map view's edges
     */
    public static CameraUpdate newUtmBounds(UtmBounds bounds, int padding) {
        // Needs setMap to have been called first; otherwise mapView is null and this throws.
        return newUtmBounds(bounds, mapView.getWidth(), mapView.getHeight(), padding);
    }

    /**
     * Returns a {@link CameraUpdate} that transforms the camera to fit the specified bounds into a view of the given pixel {@code width} & {@code height}.
     * 
     * @param bounds
     *            A {@link UtmBounds} specifying the values for north, south, east and west
     * @param width
     *            view width in pixels
     * @param height
     *            view height in pixels
     * @param padding
     *            Size for padding in pixels, specified in a single dimension. The padding is used to inset the utmbounds from the map view's edges
     */
    public static CameraUpdate newUtmBounds(UtmBounds bounds, int width, int height, int padding) {
        // Bearing and tilt are reset to 0 so the fitted north-up box matches the zoom computed for
        // it.
        int zoom = calculateOptimalZoom(new Rect(0, 0, width, height), padding, bounds.northeast, bounds.southwest);
        return new CameraUpdate(0.f, bounds.getCenter(), 0.f, zoom);
    }

	/**
	 * Fits the bounds into the given screen box, shifting the center so the bounds appear centered in that box.
	 */
	public static CameraUpdate newUtmBounds(UtmBounds bounds, Rect boundingBox, int padding) {
		int zoom = calculateOptimalZoom(boundingBox, padding, bounds.northeast, bounds.southwest);
		Utm boundsCenter = bounds.getCenter();
		Utm.Builder newCenter = new Utm.Builder();
		// take in account the off-center padding
		double px2MetersAtFinalZoom = SeatMapConstants.METERS_PER_PIXEL_AT_MAX_ZOOM * Math.pow(2, SeatMapConstants.MAX_ZOOM_LEVEL - zoom);
		Rect mapRect = new Rect();
		mapView.getDrawingRect(mapRect);
		// Screen x grows to the right like easting, so the camera moves west by the offset to push
		// the bounds toward the box centre.
		double hzCenterDisplacement = (boundingBox.centerX() - mapRect.centerX()) * px2MetersAtFinalZoom;
		double vCenterDisplacement = (boundingBox.centerY() - mapRect.centerY()) * px2MetersAtFinalZoom;
		newCenter.easting(boundsCenter.easting - hzCenterDisplacement);
		// Screen y grows downward while northing grows upward, hence the opposite sign to the
		// easting shift.
		newCenter.northing(boundsCenter.northing + vCenterDisplacement);
		return new CameraUpdate(0.f, newCenter.build(), 0.f, zoom);
	}

    /**
     * Returns a {@link CameraUpdate} that moves the center of the screen to utm and sets the zoom level
     * 
     * @param utm
     *            the UTM to place at the center of the view
     * @param zoom
     *            zoom level to set
     */
    public static CameraUpdate newUtmZoom(Utm utm, float zoom) {
        return new CameraUpdate(utm, zoom);
    }

    /**
     * Returns a {@link CameraUpdate} representing a zoom of +1.0 from the current camera zoom, or a zoom to 0 when no map is available.
     */
    public static CameraUpdate zoomIn() {
        // Falls back to an absolute zoom of 0 when no map or view is registered yet.
        return mapView != null && mapView.getMap() != null ? new CameraUpdate(mapView.getMap().getCameraPosition().zoom + 1) : new CameraUpdate(0);
    }

    /**
     * Returns a {@link CameraUpdate} representing a zoom of -1.0 from the current camera zoom, or a zoom to 0 when no map is available.
     */
    public static CameraUpdate zoomOut() {
        return mapView != null && mapView.getMap() != null ? new CameraUpdate(mapView.getMap().getCameraPosition().zoom - 1) : new CameraUpdate(0);
    }

    /**
     * Returns a {@link CameraUpdate} that sets the zoom to the specified {@code zoom}.
     * 
     * @see CameraUpdateFactory#newUtmZoom(Utm, float)
     */
    public static CameraUpdate zoomTo(float zoom) {
        return new CameraUpdate(zoom);
    }

    /**
     * Returns a {@link CameraUpdate} that sets the bearing, tilt and zoom to the specified values.
     */
    public static CameraUpdate tiltAndZoom(float bearing, float tilt, float zoom) {
        return new CameraUpdate(bearing, tilt, zoom);
    }

    public static CameraUpdate newBearing(float bearing) {
        return new CameraUpdate(CameraUpdate.CameraUpdateType.BEARING, bearing);
    }
    
    /**
     * Must run before any bounds-based update, since it sets both the view used for sizes and the
     * meters-per-pixel scale.
     */
    public static void setMap(MapView _mapView) {
        mapView = _mapView;
		initMeterPerPixel(_mapView);
    }

    private static void initMeterPerPixel(MapView _mapView) {
		// Scale depends on screen density, so denser screens get fewer meters per pixel at zoom
		// 18.
		SeatMapConstants.METERS_PER_PIXEL_AT_MAX_ZOOM = 1.0 / (1.2776039596366526e-05 * Math.pow(2.0, SeatMapConstants.MAX_ZOOM_LEVEL) * _mapView.getContext().getResources().getDisplayMetrics().density);
	}

    /**
     * Starts at zoom 18 and halves the scale each step until both spans fit, stopping at 0 even if
     * they never fit.
     */
    private static int calculateOptimalZoom(Rect screenBox, int padding, Utm northeast, Utm southwest) {
        // Spans are truncated to whole meters; inverted bounds give negative spans that always fit
        // at 18.
        int metersEast = (int) (northeast.easting - southwest.easting);
        int metersNorth = (int) (northeast.northing - southwest.northing);
        
        // Padding larger than half the box gives a negative size, which never fits and drives the
        // loop to zoom 0.
        int mapWidth = screenBox.width() - padding * 2;
        int mapHeight = screenBox.height() - padding * 2;
        
        int zoom = SeatMapConstants.MAX_ZOOM_LEVEL;
        
        double mapWidthMeters = mapWidth * SeatMapConstants.METERS_PER_PIXEL_AT_MAX_ZOOM;
        double mapHeightMeters = mapHeight * SeatMapConstants.METERS_PER_PIXEL_AT_MAX_ZOOM;
        
        while ((metersEast > mapWidthMeters || metersNorth > mapHeightMeters) && zoom > SeatMapConstants.MIN_ZOOM_LEVEL) {
            mapHeightMeters *= 2;
            mapWidthMeters *= 2;
            zoom--;
        }
        
        return zoom;
    }

    public static double getMetersPerPixelAtMaxZoom() {
        return SeatMapConstants.METERS_PER_PIXEL_AT_MAX_ZOOM;
    }
	
}
