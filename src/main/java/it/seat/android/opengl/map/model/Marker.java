package it.seat.android.opengl.map.model;

import it.seat.android.opengl.map.internal.InfoWindow;
import it.seat.android.opengl.map.internal.MarkerImpl;

/**
 * A marker on the map, backed by a MarkerImpl and its InfoWindow.
 * <p>
 * Marker methods delegate to the MarkerImpl, info window methods to the InfoWindow.
 * </p>
 */
public class Marker {
	private static final String TAG = Marker.class.getName();

	private MarkerImpl markerImpl;
	private InfoWindow infoWindow;

	/**
	 * Constructor that builds the class out of an existing marker and an existing info window.
	 *
	 * @param markerImpl the existing marker
	 * @param infoWindow the existing info window
	 */
	public Marker(MarkerImpl markerImpl, InfoWindow infoWindow) {
		this.markerImpl = markerImpl;
		this.infoWindow = infoWindow;
	}

	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o instanceof Marker) {
			Marker marker = (Marker) o;
			if (this.markerImpl == null) {
				return marker.markerImpl == null;
			} else {
				return this.markerImpl.equals(marker.markerImpl);
			}
		}
		if (o instanceof MarkerImpl) {
			MarkerImpl markerImpl2 = (MarkerImpl)o;
			// Equality to a bare MarkerImpl is one-way, since MarkerImpl's own equals decides the
			// reverse. Here a null markerImpl, as left after remove(), throws
			// NullPointerException.
			return markerImpl.equals(markerImpl2);
		}
		return false;
	}

	@Override
	public int hashCode() {
		return markerImpl.hashCode();
	}

	@Override
	public String toString() {
		return markerImpl.toString("Marker");
	}

	/**
	 * Both delegates are set to null afterward, so calling any other method on a removed marker
	 * throws NullPointerException.
	 */
	public void remove() {
		infoWindow.remove();
		markerImpl.remove();
		infoWindow = null;
		markerImpl = null;
	}

	public String getId() {
		// The "M" prefix is added to the id MarkerImpl reports.
		return "M" + markerImpl.getId();
	}

	public Utm getPosition() {
		return markerImpl.getPosition();
	}

	public void setPosition(Utm position) {
		markerImpl.setPosition(position);
	}

	public String getSnippet() {
		return infoWindow.getSnippet();
	}

	public void setSnippet(String snippet) {
		infoWindow.setSnippet(snippet);
	}

	public String getTitle() {
		return infoWindow.getTitle();
	}

	public void setTitle(String title) {
		infoWindow.setTitle(title);
	}

	public boolean isVisible() {
		return markerImpl.isVisible();
	}

	/**
	 * The info window is hidden whether the marker is being shown or hidden.
	 */
	public void setVisible(boolean visible) {
		markerImpl.setVisible(visible);
		infoWindow.setVisible(false);
	}

	/**
	 * Sets the anchor point of this marker relatively to its position, normalized in the range [0,1].
	 * This is the point in the image that is anchored to the marker's position.
	 *
	 * @param anchorU u coordinate of the anchor.
	 * @param anchorV v coordinate of the anchor.
	 */
	public void setAnchor(float anchorU, float anchorV) {
		markerImpl.setAnchor(anchorU, anchorV);
	}

	public void setIcon(BitmapDescriptor icon) {
		markerImpl.setIcon(icon);
	}

	/**
	 * Sets the anchor point of this marker's info window relatively to the
	 * marker itself, normalized in the range [0,1]. See {@link #setAnchor} method.
	 *
	 * @param anchorU u coordinate of the anchor.
	 * @param anchorV v coordinate of the anchor.
	 */
	public void setInfoWindowAnchor(float anchorU, float anchorV) {
		infoWindow.setAnchor(anchorU, anchorV);
	}

	public boolean isInfoWindowShown() {
		return infoWindow.isVisible();
	}

	public void showInfoWindow() {
		infoWindow.setVisible(true);
	}

	public void hideInfoWindow() {
		infoWindow.setVisible(false);
	}

	public BitmapDescriptor getIcon() {
		return markerImpl.getIcon();
	}
}
