/*
 * Builds and wires the map's parts inside a MapView. The OpenGL map view is added to fill it;
 * markers go through a MarkersGLManager, info windows through an InfoWindowsOverlay and polylines
 * through a PolylineOverlay, with SeatMap as the facade built on top. Most calls forward to
 * OpenGlMapView. The work done here is pairing each marker with its info window and placing info
 * window views as children of the MapView. showInfoView positions a newly added view one posted
 * step later, once it is measured, and fades or hides a shown view as its marker leaves the
 * screen.
 */
package it.seat.android.opengl.map.internal;

import android.content.Context;
import android.graphics.Point;
import android.view.View;
import android.widget.FrameLayout;

import it.seat.android.opengl.map.CameraUpdateFactory;
import it.seat.android.opengl.map.MapView;
import it.seat.android.opengl.map.MapsInitializer;
import it.seat.android.opengl.map.R;
import it.seat.android.opengl.map.SeatMap;
import it.seat.android.opengl.map.internal.interfaces.InfoWindowsList;
import it.seat.android.opengl.map.internal.interfaces.MarkersList;
import it.seat.android.opengl.map.jni.OpenGlMap;
import it.seat.android.opengl.map.model.BitmapDescriptorFactory;
import it.seat.android.opengl.map.model.CameraPosition;
import it.seat.android.opengl.map.model.GpsMarker;
import it.seat.android.opengl.map.model.Marker;
import it.seat.android.opengl.map.model.MarkerOptions;
import it.seat.android.opengl.map.model.Polyline;
import it.seat.android.opengl.map.model.PolylineOptions;
import it.seat.android.opengl.map.model.Utm;
import it.seat.android.opengl.map.utils.Ln;
import it.seat.android.opengl.map.widget.GLutils.MarkersGLManager;
import it.seat.android.opengl.map.widget.InfoWindowView;
import it.seat.android.opengl.map.widget.OpenGlMapView;

public class MapViewImpl {

	private static final String TAG = MapViewImpl.class.getName();

	private final MarkersList markersManager;
	private final MapView mapView;
	private final SeatMap seatMap;
	private final OpenGlMapView openGlMapView;
	private final WorldDelegateListener worldDelegateListener;
	private final PolylineOverlay polylineOverlay;
	private final InfoWindowsList infoWindows;
	private GpsMarker gpsMarker;
	/**
	 * Static and set again from resources by each construction. This pixel distance is where an
	 * off-screen info window reaches zero alpha and is hidden.
	 */
	private static int DISTANCE_TO_HIDE_INFOVIEW = 0;

	private final SeatMapImpl seatMapImpl;
	private boolean mIsInteracting;
	
	public MapViewImpl(Context context, MapView mapView) {
		this.mapView = mapView;
		
		// Initialization is skipped in the layout editor preview.
		if (mapView.isInEditMode() == false) {
			MapsInitializer.initialize(context);
		}
		openGlMapView = new OpenGlMapView(context);
		seatMapImpl = new SeatMapImpl(this);
		worldDelegateListener = new WorldDelegateListener(seatMapImpl, this);
		seatMap = new SeatMap(seatMapImpl, worldDelegateListener, this);		
		gpsMarker = new GpsMarker();

		CameraUpdateFactory.setMap(mapView);
		BitmapDescriptorFactory.setMap(openGlMapView);
		// Registering the delegate lets map events from the OpenGL side reach
		// WorldDelegateListener.
		openGlMapView.getOpenGlMap().registerWorldDelegate(worldDelegateListener);

		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
		openGlMapView.setLayoutParams(layoutParams);
		mapView.addView(openGlMapView);
		
		// The projection comes from seatMap, so seatMap must be built before the marker and info
		// window managers.
		markersManager = new MarkersGLManager(openGlMapView, seatMap.getProjection());
		openGlMapView.setMarkersManager((MarkersGLManager) markersManager);
		infoWindows = new InfoWindowsOverlay(this, seatMap.getProjection());

		polylineOverlay = new PolylineOverlay(this);
		
		DISTANCE_TO_HIDE_INFOVIEW = context.getResources().getDimensionPixelSize(R.dimen.sm_hide_info_view_distance);

		return;
	}

	public MapView getMapView() {
		return mapView;
	}

	public SeatMap getMap() {
		return seatMap;
	}

	public OpenGlMap getOpenGlMap() {
		return openGlMapView.getOpenGlMap();
	}

	public void setCameraPosition(CameraPosition cameraPosition, SeatMap.CancelableCallback callback, int animationTime) {
		if (callback == null) {
			// -1 stands for "no callback"; otherwise the callback is swapped for an int tag
			// obtained from WorldDelegateListener.
			openGlMapView.setCameraPosition(cameraPosition, -1, animationTime);
		} else {
			int tag = worldDelegateListener.getTag(callback);
			openGlMapView.setCameraPosition(cameraPosition, tag, animationTime);
		}
		return;
	}
	
	public void setInfoWindowAdapter(SeatMap.InfoWindowAdapter adapter) {
		infoWindows.setInfoWindowAdapter(adapter);
		return;
	}

	public Marker addMarker(MarkerOptions markerOptions) {
		MarkerImpl markerImpl = markersManager.add(markerOptions);
		// Every marker gets an info window at creation; the window starts hidden and is returned
		// together with the marker inside a Marker.
		InfoWindow infoWindow = infoWindows.add(markerImpl, markerOptions);
		return new Marker(markerImpl, infoWindow);
	}

	public Polyline addPolyline(PolylineOptions polylineOptions) {
		return new Polyline(polylineOverlay.add(polylineOptions));
	}

	public void setGpsMarker(GpsMarker gpsMarker) {
		this.gpsMarker = gpsMarker;
		gpsMarker.visible(true);
		openGlMapView.setGpsMarker(gpsMarker.getCenter(),
				gpsMarker.getAccuracyRadius(),
				gpsMarker.getBearing(),
				gpsMarker.getGpsMode().ordinal());
		return;
	}

	/**
	 * Update map view.
	 */
	public void update()
	{
		// forceDraw adds, moves and removes child views, so it is posted to the MapView's UI
		// thread queue.
		mapView.post(new Runnable() {
				public void run() {
					infoWindows.forceDraw();
				}
		});
	}

	public Marker tap(Utm position, int touchCount, int tapCount) {
		// Returns null when no marker is hit; otherwise the marker's info window is looked up by
		// marker id.
		MarkerImpl markerImpl = markersManager.tap(position);
		Marker result;
		if (markerImpl == null) {
			result = null;
		} else {
			InfoWindow infoWindow = infoWindows.get(markerImpl);
			result = new Marker(markerImpl, infoWindow);
		}
		
		return result;
	}

	public void post(Runnable runnable) {
		mapView.post(runnable);
	}

	protected void showInfoView(final int id, final Point pos, final InfoWindow infoViewMarker) {
		final InfoWindowView infoView = infoViewMarker.getInfoWindow();

		if (infoView != null) {
			// A view that is not yet a child is being shown for the first time.
			if (mapView.indexOfChild(infoView) < 0) {
				Ln.d(TAG, "addView " + id + ", " + pos.x + ", " + pos.y);

				// The view is added invisible and positioned in a posted runnable after layout;
				// before that, its measured size is not known.
				infoView.setVisibility(View.INVISIBLE);
				mapView.addView(infoView);

				// make a post action to get view dimension
				mapView.post(new Runnable() {
					@Override
					public void run() {
							infoView.adjustInfoViewPosition(mapView, pos, infoViewMarker, infoView.getMeasuredWidth(), infoView.getMeasuredHeight());
							infoView.setViewPosition(pos);
							infoView.setVisibility(View.VISIBLE);
					}
				});
			} else {
				// On screen, the window is placed normally and made fully opaque.
				if(seatMap.getProjection().isVisibleScreenLocation(pos)) {
						infoView.adjustInfoViewPosition(mapView, pos, infoViewMarker, infoView.getWidth(), infoView.getHeight());
						infoView.setAlpha(1.0f);
				}
				else
				{
					// Off screen, the returned tip-to-marker distance drives the fade. With a
					// limit of 100, a distance of 25 gives alpha 0.75. Beyond the limit, and only
					// while the user is not interacting, the window is hidden.
					float distance = infoView.adjustInfoViewPosition(mapView, pos, infoViewMarker, infoView.getWidth(), infoView.getHeight());
					if(distance > DISTANCE_TO_HIDE_INFOVIEW && !isInteracting())
					{	
						mapView.post(new Runnable() {
								public void run() {
										// Hiding is deferred to a posted call instead of running
										// inside the current draw pass.
										infoViewMarker.setVisible(false);
								}
						});
						return;
					}
					infoView.setAlpha(1.0f - (distance / DISTANCE_TO_HIDE_INFOVIEW));
				}
				// Brings the window in front of the map and any other child views.
				infoView.bringToFront();
				infoView.setViewPosition(pos);
			}
		}

		return;
	}

	public void addRoute(final int routeId, final Utm[] utms, final int[] ptMarkers) 	{	
		openGlMapView.addRoute(routeId, utms, ptMarkers);
		return;
	}

	public void removeRoute(final int routeId) {
		openGlMapView.removeRoute(routeId);
		return;
	}

	public void addPolygon(int polygonId, Utm[] vertex) {
		openGlMapView.addPolygon(polygonId, vertex);
		return;
	}

	public void removePolygon(int polygonId) {
		openGlMapView.removePolygon(polygonId);
		return;
	}

	public void removeView(View view) {
		mapView.removeView(view);
		return;
	}

	public void removeGpsMarker() {
		// The stored marker's flag is cleared so that its state matches the removed GPS marker.
		gpsMarker.visible(false);
		openGlMapView.removeGpsMarker();
		return;
	}

	public void onPause() {
		openGlMapView.onPause();
		return;
	}

	public void onResume() {
		openGlMapView.onResume();
		return;
	}

	public GpsMarker getGpsMarker() {
		return gpsMarker;
	}

	public void setOnInfoWindowClickListener(SeatMap.OnInfoWindowClickListener listener) {
		infoWindows.setOnInfoWindowClickListener(listener);
	}

	public SeatMap.OnInfoWindowClickListener getOnInfoWindowClickListener() {
		return infoWindows.getOnInfoWindowClickListener();
	}

	/**
	 * While this is true, off-screen info windows are faded but never hidden automatically.
	 */
	public boolean isInteracting() {
		return mIsInteracting;
	}

	public void setInteracting(boolean interacting) {
		this.mIsInteracting = interacting;
	}

	public void setScreenCenterPivot(final boolean useScreenCenterAsPivot) {
		openGlMapView.setScreenCenterPivot(useScreenCenterAsPivot);
	}
}
