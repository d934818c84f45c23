/*
 * Draws results and events as pins on a map view and keeps one of them focused, with a highlighted
 * icon and its info window. It also asks a routing server for a path from the user's last fix to
 * the focused result. mMarkers maps each pin to its result and links map taps back to results.
 * mFocusedMarker and mFocusedResult always change together, through focusPoint, unfocus and
 * setPois. The GPS button's mode drives a location observer and a compass listener, both of which
 * end in showUser. onPause drops them and onResume restores them for a non-zero mode.
 */
package com.lorrinor.paginegialle.dream.fragment;

import android.graphics.Rect;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lorrinor.paginegialle.dream.ListingOnMapActivity;
import com.lorrinor.paginegialle.dream.R;
import com.lorrinor.paginegialle.dream.adapter.binder.EventViewBinder;
import com.lorrinor.paginegialle.dream.adapter.binder.FullResultViewBinder;
import com.lorrinor.paginegialle.dream.sensor.CompassManager;
import com.lorrinor.paginegialle.dream.sensor.CompassManagerListener;
import com.lorrinor.paginegialle.dream.widget.GpsButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import it.evrelio.core.model.Position;
import it.evrelio.core.model.routing.Coord;
import it.evrelio.core.model.routing.RouteConsts;
import it.evrelio.core.model.routing.RouteLeg;
import it.evrelio.core.model.routing.RoutePlan;
import it.evrelio.core.model.routing.RouteRoot;
import it.evrelio.core.service.MyLocation;
import it.evrelio.core.task.GenericTaskListener;
import it.evrelio.mobile.core.model.EventResult;
import it.evrelio.mobile.core.model.FullResult;
import it.evrelio.mobile.core.model.Request;
import it.evrelio.mobile.core.model.Response;
import it.evrelio.mobile.core.model.Result;
import it.seat.android.opengl.map.CameraUpdate;
import it.seat.android.opengl.map.CameraUpdateFactory;
import it.seat.android.opengl.map.MapView;
import it.seat.android.opengl.map.MapsInitializer;
import it.seat.android.opengl.map.SeatMap;
import it.seat.android.opengl.map.model.BitmapDescriptorFactory;
import it.seat.android.opengl.map.model.GpsMarker;
import it.seat.android.opengl.map.model.LatLng;
import it.seat.android.opengl.map.model.Marker;
import it.seat.android.opengl.map.model.MarkerOptions;
import it.seat.android.opengl.map.model.Polyline;
import it.seat.android.opengl.map.model.RouteOptions;
import it.seat.android.opengl.map.model.Utm;
import it.seat.android.opengl.map.model.UtmBounds;
import it.seat.android.opengl.map.utils.ProjectionConversion;
import it.seat.mobile.pg.routing.RoutingServer;

/**
 * The map of ListingOnMapActivity: a pin a result, the focused one with its info window (a tap
 * opens its detail), the camera kept on the part of the map that the panel leaves free, and the
 * route from the user's place to the focused result. The GPS button cycles: the map as it is, the
 * map following the user's place, and following it turned by the compass.
 */
public class MapFragment extends Fragment implements SeatMap.OnMarkerClickListener,
        SeatMap.OnInfoWindowClickListener, SeatMap.InfoWindowAdapter, GenericTaskListener<RouteRoot>,
        GpsButton.OnGpsModeChangeListener, Observer, CompassManagerListener, SeatMap.OnMapLoadedCallback {

    /**
     * The zoom level used whenever a single point is focused, by either focusPoint.
     */
    private static final float FOCUS_ZOOM = 16f;

    private MapView mMapView;
    /**
     * When true and the host is ListingOnMapActivity, camera fits use only the part of the view
     * that the activity reports as visible.
     */
    private boolean mVisibleMapRect;
    /**
     * Kept so that an info window tap can pass on the request that produced the pins.
     */
    private Response mResponse;
    /**
     * Every pin on the map with its result, whether setPois or focusPoint added it. Emptied in
     * setPois and onDestroyView.
     */
    private final Map<Marker, Result> mMarkers = new HashMap<>();
    private Marker mFocusedMarker;
    private Result mFocusedResult;
    private Polyline mRoute;
    /**
     * The routing request in flight, or null. A new request cancels the old one, so only the
     * latest answer is drawn.
     */
    private RoutingServer mRoutingServer;
    private GpsButton mGpsButton;
    /**
     * The last compass heading. Reset to 0 on every mode change, so an old heading never turns the
     * marker in a new mode.
     */
    private float mBearing;
    /**
     * False until the map reports that it has loaded. Info windows are shown only after that.
     */
    private boolean mMapLoaded;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The map library is initialised with the application context before any MapView is built.
        MapsInitializer.initialize(getContext().getApplicationContext());
        mMapView = new MapView(getContext());
        mMapView.setId(R.id.map);
        SeatMap map = mMapView.getMap();
        map.setOnMarkerClickListener(this);
        map.setOnInfoWindowClickListener(this);
        map.setInfoWindowAdapter(this);
        map.setOnMapLoadedCallback(this);
        // Reset for each new view, because the new map has to report loading again before info
        // windows can show.
        mMapLoaded = false;
        // Needed for the fragment to take part in the host's menu, where onPrepareOptionsMenu adds
        // the route items.
        setHasOptionsMenu(true);

        FrameLayout root = new FrameLayout(getContext());
        root.addView(mMapView);
        mGpsButton = new GpsButton(getContext());
        mGpsButton.setId(R.id.gps_button);
        mGpsButton.setImageResource(R.drawable.map_gps_levels);
        mGpsButton.setGpsModeChangeListener(this);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.START);
        int margin = getResources().getDimensionPixelSize(R.dimen.map_pois_padding) / 2;
        params.setMargins(margin, margin, margin, margin);
        root.addView(mGpsButton, params);
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        mMapView.onResume();
        // A non-zero mode survives the pause. Its location observer and compass listener, dropped
        // in onPause, are registered again here.
        if (mGpsButton.getGpsMode() != 0) {
            onMapModeChange(mGpsButton.getGpsMode());
        }
    }

    @Override
    public void onPause() {
        mMapView.onPause();
        // the place and the compass are followed only while the map shows
        MyLocation.getInstance().deleteObserver(this);
        CompassManager.getInstance(getContext()).unregisterListener();
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // The listener is removed before the task is cancelled, so a late answer cannot reach a
        // fragment whose map is gone.
        if (mRoutingServer != null) {
            mRoutingServer.removeListener(this);
            mRoutingServer.cancel(true);
            mRoutingServer = null;
        }
        mMapView.onDestroy();
        // The pins belonged to the destroyed map. Emptying the table keeps a later setPois from
        // calling remove on them.
        mMarkers.clear();
        super.onDestroyView();
    }

    // THE USER'S PLACE

    @Override
    public void onMapModeChange(int newMode) {
        // Both subscriptions are dropped first, so each call starts from none. Mode 0 only removes
        // the user's marker. Any other mode observes the location, and mode 2 also follows the
        // compass. Then the marker is drawn and the camera moved to it at once.
        MyLocation.getInstance().deleteObserver(this);
        CompassManager.getInstance(getContext()).unregisterListener();
        mBearing = 0f;
        if (newMode == 0) {
            getSeatMap().removeGpsMarker();
            return;
        }
        MyLocation.getInstance().addObserver(this);
        if (newMode == 2) {
            CompassManager.getInstance(getContext()).registerListener(getActivity(), this);
        }
        showUser(true);
    }

    @Override
    public void update(Observable observable, Object data) {
        // Each new location fix redraws the marker and centres the camera on it.
        showUser(true);
    }

    @Override
    public void onOrientationChange(float bearing) {
        mBearing = bearing;
        // A heading change only turns the marker, and in compass mode the camera, without
        // re-centring on every sensor event.
        showUser(false);
    }

    /** The user's marker where the last fix puts it, turned as the compass says in mode 2. */
    private void showUser(boolean moveCamera) {
        Location location = MyLocation.getInstance().getLocation();
        // Nothing is drawn without a fix or while the mode is 0, so a late update after switching
        // off leaves the map alone.
        if (location == null || mMapView == null || mGpsButton.getGpsMode() == 0) {
            return;
        }
        CompassManager.getInstance(getContext()).onLocationChange(location);
        // Latitude and longitude are converted to UTM in the map's fixed European zone, the unit
        // that every marker and camera call here takes.
        Utm utm = ProjectionConversion.LLtoUTM(new LatLng(location.getLatitude(), location.getLongitude()), SeatMap.EUROPE_UTM_ZONE);
        boolean compass = mGpsButton.getGpsMode() == 2;
        getSeatMap().setGpsMarker(new GpsMarker().center(utm).accuracyRadius(location.getAccuracy())
                .gpsMode(compass ? GpsMarker.GpsMode.MODE_COMPASS : GpsMarker.GpsMode.MODE_NORTH)
                .bearing(mBearing).visible(true));
        if (moveCamera) {
            getSeatMap().moveCamera(CameraUpdateFactory.newUtm(utm));
        }
        if (compass) {
            // In compass mode the camera is also rotated to the heading, so the map turns with the
            // user.
            getSeatMap().moveCamera(CameraUpdateFactory.newBearing(mBearing));
        }
    }

    public SeatMap getSeatMap() {
        return mMapView.getMap();
    }

    public View getMap() {
        return mMapView;
    }

    /**
     * With true the camera fits the pins into the part of the map above the panel.
     */
    public void setVisibleMapRect(boolean visibleMapRect) {
        mVisibleMapRect = visibleMapRect;
    }

    /**
     * Replaces the pins by the results of the response (null clears them), fitting the camera to
     * them when asked.
     */
    public void setPois(Response response, boolean moveCamera) {
        // Old pins are removed from the map before the table is cleared. Focus is dropped with
        // them, so no info window is left on a removed pin.
        for (Marker marker : mMarkers.keySet()) {
            marker.remove();
        }
        mMarkers.clear();
        mFocusedMarker = null;
        mFocusedResult = null;
        mResponse = response;
        if (response == null) {
            return;
        }
        // Results and events are merged into one list, results first. Either may be null and is
        // then skipped.
        List<Result> results = new ArrayList<>();
        if (response.getResults() != null) {
            results.addAll(response.getResults());
        }
        if (response.getEvents() != null) {
            results.addAll(response.getEvents());
        }
        UtmBounds.Builder bounds = UtmBounds.builder();
        boolean any = false;
        for (Result result : results) {
            Utm utm = toUtm(result);
            // A result without latitude or longitude gets no pin and does not widen the bounds. If
            // no result has a position, the camera stays where it is.
            if (utm != null) {
                Marker marker = getSeatMap().addMarker(new MarkerOptions().position(utm)
                        .title(result.getName()).snippet(result.getAddress())
                        .icon(BitmapDescriptorFactory.fromResource(markerRes(result, false))));
                mMarkers.put(marker, result);
                bounds.include(utm);
                any = true;
            }
        }
        if (moveCamera && any) {
            moveCamera(bounds.build());
        }
    }

    private void moveCamera(UtmBounds bounds) {
        int padding = getResources().getDimensionPixelSize(R.dimen.map_pois_padding);
        CameraUpdate update;
        // Before the first layout the view has no size, so the bounds cannot be fitted and the
        // camera only centres on them.
        if (mMapView.getWidth() == 0 || mMapView.getHeight() == 0) {
            update = CameraUpdateFactory.newUtm(bounds.getCenter());
        } else if (mVisibleMapRect && getActivity() instanceof ListingOnMapActivity) {
            Rect rect = new Rect();
            // The whole drawing rectangle is handed to the activity, which narrows it to the free
            // part. The bounds are then fitted inside it with the padding.
            mMapView.getDrawingRect(rect);
            ((ListingOnMapActivity) getActivity()).getVisibleRect(rect);
            update = CameraUpdateFactory.newUtmBounds(bounds, rect, padding);
        } else {
            update = CameraUpdateFactory.newUtmBounds(bounds, padding);
        }
        getSeatMap().moveCamera(update);
    }

    /**
     * Focuses the pin of the result, or adds one when it has none, and centres the map on it.
     */
    public void focusPoint(Result result) {
        Utm utm = toUtm(result);
        if (utm == null) {
            return;
        }
        Marker marker = null;
        for (Map.Entry<Marker, Result> entry : mMarkers.entrySet()) {
            // A pin matches the same object or a result with an equal non-null id. The loop does
            // not stop at the first match, so with several matches the last one met in the
            // HashMap's order wins.
            if (entry.getValue() == result || (result.getId() != null && result.getId().equals(entry.getValue().getId()))) {
                marker = entry.getKey();
            }
        }
        // A result with a position but no pin in the table gets its own pin, which is stored so
        // that later taps on it resolve.
        if (marker == null) {
            marker = getSeatMap().addMarker(new MarkerOptions().position(utm)
                    .title(result.getName()).snippet(result.getAddress())
                    .icon(BitmapDescriptorFactory.fromResource(markerRes(result, false))));
            mMarkers.put(marker, result);
        }
        // The previous pin gets its plain icon back and loses its info window before the new one
        // is highlighted.
        unfocus();
        mFocusedMarker = marker;
        mFocusedResult = result;
        marker.setIcon(BitmapDescriptorFactory.fromResource(markerRes(result, true)));
        // the info window is placed through the map's projection, which its first camera update makes
        if (mMapLoaded) {
            marker.showInfoWindow();
        }
        getSeatMap().moveCamera(CameraUpdateFactory.newUtmZoom(utm, FOCUS_ZOOM));
        if (getActivity() != null) {
            // Rebuilds the menu so onPrepareOptionsMenu checks again whether the route items can
            // show, now that a result is focused.
            getActivity().supportInvalidateOptionsMenu();
        }
    }

    @Override
    public void onMapLoaded() {
        // A focus set before loading finished gets its info window now.
        mMapLoaded = true;
        if (mFocusedMarker != null) {
            mFocusedMarker.showInfoWindow();
        }
    }

    /**
     * Only moves the camera to the position. No pin is added, and the current focus stays as it
     * was.
     */
    public void focusPoint(Position position) {
        Utm utm = ProjectionConversion.LLtoUTM(new LatLng(position.getLatitude(), position.getLongitude()), SeatMap.EUROPE_UTM_ZONE);
        getSeatMap().moveCamera(CameraUpdateFactory.newUtmZoom(utm, FOCUS_ZOOM));
    }

    private void unfocus() {
        if (mFocusedMarker != null) {
            mFocusedMarker.hideInfoWindow();
            // mFocusedResult is still set here, so the plain icon can be chosen for it before both
            // fields are cleared.
            mFocusedMarker.setIcon(BitmapDescriptorFactory.fromResource(markerRes(mFocusedResult, false)));
        }
        mFocusedMarker = null;
        mFocusedResult = null;
    }

    private int markerRes(Result result, boolean focused) {
        // Anything that is not an EventResult is cast to FullResult. The binder of each type
        // chooses the icon, highlighted or plain.
        if (result instanceof EventResult) {
            return new EventViewBinder(getContext()).toMarkerRes((EventResult) result, focused);
        }
        return new FullResultViewBinder(getContext(), false, false).toMarkerRes((FullResult) result, focused);
    }

    private static Utm toUtm(Result result) {
        // A null result or a missing coordinate gives null, which every caller takes to mean the
        // result has no place on the map.
        if (result == null || result.getLatitude() == null || result.getLongitude() == null) {
            return null;
        }
        return ProjectionConversion.LLtoUTM(new LatLng(result.getLatitude(), result.getLongitude()), SeatMap.EUROPE_UTM_ZONE);
    }

    @Override
    public void onMarkerClick(Marker marker) {
        Result result = mMarkers.get(marker);
        // Taps on markers that are not in the table are ignored.
        if (result != null) {
            focusPoint(result);
        }
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        Result result = mMarkers.get(marker);
        if (result != null && getActivity() instanceof ListingOnMapActivity) {
            ((ListingOnMapActivity) getActivity()).onResultClick(result, mResponse != null ? mResponse.getRequest() : null);
        }
    }

    @Override
    public View getInfoWindow(Marker marker) {
        return null;
    }

    @Override
    public View getInfoContents(Marker marker) {
        // The title and snippet were set from the result's name and address when the pin was
        // added.
        View view = LayoutInflater.from(getContext()).inflate(android.R.layout.simple_list_item_2, null);
        ((TextView) view.findViewById(android.R.id.text1)).setText(marker.getTitle());
        ((TextView) view.findViewById(android.R.id.text2)).setText(marker.getSnippet());
        return view;
    }

    // ROUTES

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // The route items are visible only when there is both a focused result and a known
        // location, the two things requestRoute needs.
        boolean canRoute = mFocusedResult != null && MyLocation.getInstance().getLocation() != null;
        int[] ids = {R.id.quick_route, R.id.short_route, R.id.no_toll_route, R.id.ped_route};
        int[] titles = {R.string.route_quick, R.string.route_short, R.string.route_no_toll, R.string.route_walk};
        for (int i = 0; i < ids.length; i++) {
            // Each item is added once, on the first prepare, and afterwards only its visibility
            // changes.
            if (menu.findItem(ids[i]) == null) {
                menu.add(Menu.NONE, ids[i], Menu.NONE, titles[i]);
            }
            menu.findItem(ids[i]).setVisible(canRoute);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.quick_route) {
            requestRoute(RouteConsts.ROUTE_TYPE_CAR, RouteConsts.ROUTE_MODECAR_QUICK);
        } else if (id == R.id.short_route) {
            requestRoute(RouteConsts.ROUTE_TYPE_CAR, RouteConsts.ROUTE_MODECAR_SHORT);
        } else if (id == R.id.no_toll_route) {
            requestRoute(RouteConsts.ROUTE_TYPE_CAR, RouteConsts.ROUTE_MODECAR_NOTOLL);
        } else if (id == R.id.ped_route) {
            // Walking has no car mode, so the mode parameter is left out.
            requestRoute(RouteConsts.ROUTE_TYPE_WALK, null);
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    private void requestRoute(String type, String carMode) {
        android.location.Location from = MyLocation.getInstance().getLocation();
        if (from == null || mFocusedResult == null) {
            return;
        }
        Request request = new Request("");
        // Coordinates are sent as longitude then latitude. For example, a fix at 45.46 N, 9.19 E
        // becomes from=9.19,45.46.
        request.setParam("from", from.getLongitude() + "," + from.getLatitude());
        request.setParam("to", mFocusedResult.getLongitude() + "," + mFocusedResult.getLatitude());
        request.setParam("type", type);
        if (carMode != null) {
            request.setParam("mode", carMode);
        }
        // A running request is detached and cancelled first, so an answer for an older destination
        // cannot draw over the new one.
        if (mRoutingServer != null) {
            mRoutingServer.removeListener(this);
            mRoutingServer.cancel(true);
        }
        mRoutingServer = new RoutingServer();
        mRoutingServer.addListener(this);
        mRoutingServer.process(request);
    }

    @Override
    public void onTaskCompleted(Request request, RouteRoot route) {
        // Cleared first, so an empty answer also leaves no request marked as running.
        mRoutingServer = null;
        if (route == null || route.getAlternatives() == null || route.getAlternatives().isEmpty()) {
            return;
        }
        // The old line is removed as soon as any alternative comes back, without refocusing, even
        // if the new plan turns out to have no points.
        removeRoute(false);
        RouteOptions options = new RouteOptions();
        UtmBounds.Builder bounds = UtmBounds.builder();
        // Only the first alternative is drawn, with the coordinates of its legs joined into one
        // line in order.
        RoutePlan plan = route.getAlternatives().get(0);
        if (plan.getLegs() != null) {
            for (RouteLeg leg : plan.getLegs()) {
                if (leg.getCoords() != null) {
                    for (Coord coord : leg.getCoords()) {
                        // Route coordinates are used as UTM x and y directly, unlike pins, which
                        // are converted from latitude and longitude.
                        Utm utm = new Utm(coord.getX(), coord.getY());
                        options.add(utm);
                        bounds.include(utm);
                    }
                }
            }
        }
        if (options.getPoints().isEmpty()) {
            return;
        }
        mRoute = getSeatMap().addPolyline(options);
        // The camera fits the whole route and follows the visible-rect rule, as the pin fit does.
        moveCamera(bounds.build());
    }

    @Override
    public void onTaskFailed(Request request) {
        mRoutingServer = null;
    }

    public boolean isRouting() {
        // True while a route line is on the map, not while a request is pending.
        return mRoute != null;
    }

    public void removeRoute(boolean refocus) {
        if (mRoute != null) {
            mRoute.remove();
            mRoute = null;
        }
        // With refocus, the camera goes back to the focused pin at the focus zoom and its info
        // window shows again.
        if (refocus && mFocusedResult != null) {
            focusPoint(mFocusedResult);
        }
    }
}
