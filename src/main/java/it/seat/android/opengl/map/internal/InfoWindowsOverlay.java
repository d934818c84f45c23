/*
 * Keeps every info window created for markers, both in creation order and keyed by marker id, and
 * holds the adapter and click listener shared by all of them. Windows call back into it to redraw,
 * to hide one another and to remove themselves. forceDraw projects each visible window's marker
 * position to the screen and hands it to MapViewImpl for placement, while hidden windows that
 * still hold a view have that view detached.
 */
package it.seat.android.opengl.map.internal;

import android.graphics.Point;

import it.seat.android.opengl.map.Projection;
import it.seat.android.opengl.map.SeatMap;
import it.seat.android.opengl.map.internal.interfaces.InfoWindowsList;
import it.seat.android.opengl.map.model.MarkerOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InfoWindowsOverlay implements InfoWindowsList {

	private final MapViewImpl mapView;
	private final List<InfoWindow> infoWindows;
	private final Map<Integer, InfoWindow> markerIdToInfoWindow;
	private final Projection projection;
	private SeatMap.InfoWindowAdapter infoWindowAdapter;
	private SeatMap.OnInfoWindowClickListener onInfoWindowClickListener;

	public InfoWindowsOverlay(MapViewImpl mapView, Projection projection) {
		this.projection = projection;
		this.mapView = mapView;
		infoWindows = new ArrayList<InfoWindow>();
		markerIdToInfoWindow = new HashMap<Integer, InfoWindow>();
		return;
	}

	@Override
	public InfoWindow add(MarkerImpl markerImpl, MarkerOptions markerOptions) {
		InfoWindow infoWindow = new InfoWindow(this, markerImpl, markerOptions);
		infoWindows.add(infoWindow);
		// A second window for the same marker id replaces the map entry, although both windows
		// stay in the list.
		markerIdToInfoWindow.put(markerImpl.getId(), infoWindow);
		return infoWindow;
	}

	@Override
	public void remove(InfoWindow infoWindow) {
		// The view is detached first, while the window still holds a reference to it.
		hide(infoWindow);
		// The marker-id entry is dropped too, so get() no longer returns a removed window.
		infoWindows.remove(infoWindow);
		markerIdToInfoWindow.values().remove(infoWindow);
		return;
	}

	@Override
	public void forceDraw() {
		for (InfoWindow window : infoWindows) {
			if (window.isVisible()) {
        // The position is re-projected on every pass, so windows follow the marker as the camera
        // moves.
        Point pos = projection.toScreenLocation(window.getPosition());
        mapView.showInfoView(window.getId(), pos, window);
			} else if (window.getInfoWindowAttribute() != null) {
				mapView.removeView(window.getInfoWindowAttribute());
			}
		}

		return;
	}

	@Override
	public void hideOther(InfoWindow infoWindow) {
		for (InfoWindow window : infoWindows) {
			// equals compares ids, so the calling window is skipped. setVisible(false) on each of
			// the others calls back into hide().
			if (!window.equals(infoWindow) && window.isVisible()) {
				window.setVisible(false);
			}
		}
		return;
	}

	@Override
	public void hide(InfoWindow infoWindow) {
		// getInfoWindow() without refresh reads the existing view and never builds one.
		mapView.removeView(infoWindow.getInfoWindow());
		return;
	}

	@Override
	public InfoWindow get(MarkerImpl markerImpl) {
		// The lookup goes by marker id, so it finds the window most recently added for that id.
		return markerIdToInfoWindow.get(markerImpl.getId());
	}

	@Override
	public void setInfoWindowAdapter(SeatMap.InfoWindowAdapter adapter) {
		infoWindowAdapter = adapter;
		return;
	}

	@Override
	public SeatMap.InfoWindowAdapter getInfoWindowAdapter() {
		return infoWindowAdapter;
	}

	@Override
  public void setOnInfoWindowClickListener(SeatMap.OnInfoWindowClickListener listener) {
  	onInfoWindowClickListener = listener;
  }

	@Override
  public SeatMap.OnInfoWindowClickListener getOnInfoWindowClickListener() {
	  return onInfoWindowClickListener;
  } 	
}
