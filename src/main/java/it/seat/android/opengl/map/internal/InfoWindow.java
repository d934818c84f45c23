/*
 * Holds the state of one marker's info window: anchor, title and snippet copied from
 * MarkerOptions, a visibility flag, and a view built only when the window is shown. Showing it
 * builds the view through the owning InfoWindowsList's adapter, asks the list to hide the other
 * windows and redraws them all. If the adapter yields no view, the window stays hidden. Hiding
 * removes the view through the list and drops it, so the next show builds a fresh one.
 */
package it.seat.android.opengl.map.internal;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import it.seat.android.opengl.map.R;
import it.seat.android.opengl.map.SeatMap;
import it.seat.android.opengl.map.internal.interfaces.InfoWindowsList;
import it.seat.android.opengl.map.model.Marker;
import it.seat.android.opengl.map.model.MarkerOptions;
import it.seat.android.opengl.map.model.Utm;
import it.seat.android.opengl.map.utils.IdGenerator;
import it.seat.android.opengl.map.utils.Ln;
import it.seat.android.opengl.map.widget.InfoWindowView;

public class InfoWindow {

	private static final String TAG = InfoWindow.class.getName();

	private final InfoWindowsList layer;
	private final MarkerImpl markerImpl;
	private final int infoWindowId;
	private InfoWindowView infoView;
	private boolean visible;
	private float anchorU, anchorV;
	private String title;
	private String snippet;

	public InfoWindow(InfoWindowsList layer, MarkerImpl markerImpl, MarkerOptions markerOptions) {
		this.layer = layer;
		this.markerImpl = markerImpl;
		infoWindowId = IdGenerator.getNewId();

		Ln.d(TAG, "InfoWindow " + infoWindowId + ": " + markerImpl);

		// Starts hidden, and no view exists until setVisible(true) builds one.
		this.visible = false;
		this.anchorU = markerOptions.getInfoWindowAnchorU();
		this.anchorV = markerOptions.getInfoWindowAnchorV();

		this.title = markerOptions.getTitle();
		this.snippet = markerOptions.getSnippet();

		return;
	}

	public int getId() {
		return infoWindowId;
	}

	public String getSnippet() {
		return snippet;
	}

	public void setSnippet(String snippet) {
		this.snippet = snippet;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setAnchor(float u, float v) {
		anchorU = u;
		anchorV = v;
		// An anchor change moves the view, so forceDraw repositions every visible window at once.
		layer.forceDraw();
		return;
	}

	public float getAnchorU() {
		return anchorU;
	}

	public float getAnchorV() {
		return anchorV;
	}

	/**
	 * Valid only while the window is shown, since infoView is null before the first show and after
	 * a hide.
	 */
	public int getWidth() {
		return infoView.getWidth();
	}

	public int getHeight() {
		return infoView.getHeight();
	}

	public void setVisible(boolean visible) {
		if (this.visible != visible) {
			this.visible = visible;
			if (visible) {
				// The flag is already true before hideOther runs, and hideOther skips this window
				// because it compares equal to itself, so only the others are hidden.
				infoView = getInfoWindow(true);
				layer.hideOther(this);
				if (infoView != null) {
					layer.forceDraw();
				} else {
					// If there is no adapter or it gave no view, the flag is rolled back so the
					// window counts as hidden.
					this.visible = false;
				}
			} else {
				layer.hide(this);
				// The view is dropped so that the next show asks the adapter again for a new view.
				infoView = null;
			}
		}
		return;
	}

	public boolean isVisible() {
		return visible;
	}

	public Utm getPosition() {
		return markerImpl.getPosition();
	}

	/**
	 * Returns the current view without building one, so the result is null while the window is
	 * hidden.
	 */
	protected InfoWindowView getInfoWindowAttribute() {
		return infoView;
	}

	protected InfoWindowView getInfoWindow() {
		return getInfoWindow(false);
	}

	/**
	 * With refresh false this never builds a view, so it can return null.
	 */
	protected InfoWindowView getInfoWindow(boolean refresh) {
		if (infoView == null && refresh) {
			infoView = inflateInfoWindow();
		}

		return infoView;
	}

	private InfoWindowView inflateInfoWindow() {
		InfoWindowView infoViewResult = null;
		SeatMap.InfoWindowAdapter infoWindowAdapter = layer.getInfoWindowAdapter();
		if (infoWindowAdapter != null) {
			final Marker marker = new Marker(markerImpl, this);
			View infoWindow = infoWindowAdapter.getInfoWindow(marker);
			// A full window from the adapter takes priority. If it returns null, the adapter's
			// contents view is placed inside the library's sm_info_window card layout instead.
			if (infoWindow == null) {
				View contents = infoWindowAdapter.getInfoContents(marker);
				if (contents == null) {
					return infoViewResult;
				} else {
					infoWindow = LayoutInflater.from(contents.getContext()).inflate(R.layout.sm_info_window, null);
					ViewGroup content = (ViewGroup) infoWindow.findViewById(R.id.sm_info_window_card);
					content.addView(contents);
				}
			}

			// Either way the result is wrapped in an InfoWindowViewWithTip, which supplies the
			// pointing tip and the placement logic.
			infoViewResult = new InfoWindowViewWithTip(infoWindow.getContext());
			infoView = infoViewResult;
			infoViewResult.addView(infoWindow);

			infoWindow.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The listener is read at click time, so a listener set after this view was
					// built still receives the click.
					if (layer.getOnInfoWindowClickListener() != null) {
						layer.getOnInfoWindowClickListener().onInfoWindowClick(marker);
					}
				}
			});

		}

		return infoViewResult;
	}

	public MarkerImpl getMarkerImpl() {
		return markerImpl;
	}

	public void remove() {
		layer.remove(this);
		return;
	}
}
