/*
 * Exposes the public map API and forwards every instance call to one of three collaborators held
 * in final fields. Camera, projection, screen-to-UTM conversion and GPS marker calls go to
 * SeatMapImpl. Markers, polylines, info windows, screen pivot and rendering options go to
 * MapViewImpl or the OpenGL map it returns. Camera, interaction, map-click and marker-click
 * listeners go to WorldDelegateListener. The static members need no instance: the zoom limits come
 * from SeatMapConstants and the logger delegate is set on RemoteLogger.
 */
package it.seat.android.opengl.map;

import android.view.View;

import it.seat.android.opengl.map.internal.MapViewImpl;
import it.seat.android.opengl.map.internal.SeatMapImpl;
import it.seat.android.opengl.map.internal.WorldDelegateListener;
import it.seat.android.opengl.map.jni.RemoteLogger;
import it.seat.android.opengl.map.model.CameraPosition;
import it.seat.android.opengl.map.model.GpsMarker;
import it.seat.android.opengl.map.model.Marker;
import it.seat.android.opengl.map.model.MarkerOptions;
import it.seat.android.opengl.map.model.Polyline;
import it.seat.android.opengl.map.model.PolylineOptions;
import it.seat.android.opengl.map.model.Utm;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class SeatMap {
    /**
     * Map type codes passed unchanged to the OpenGL map by setMapType; the values are not
     * contiguous, since 3 is skipped.
     */
    public static final int MAP_TYPE_NONE = 0;
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int MAP_TYPE_HYBRID = 4;
    public static final int EUROPE_UTM_ZONE = 32;
    private static final String TAG = SeatMap.class.getName();
    public static String PACKAGE_NAME;
    private final WorldDelegateListener worldDelegateListener;
    private final SeatMapImpl seatMapImpl;
    private final MapViewImpl mapViewImpl;

    /**
     * Dereferences worldDelegateListener and mapViewImpl right away, so neither may be null.
     */
    public SeatMap(SeatMapImpl seatMapImpl,
                   WorldDelegateListener worldDelegateListener,
                   MapViewImpl mapViewImpl) {
        this.worldDelegateListener = worldDelegateListener;
        this.seatMapImpl = seatMapImpl;
        this.mapViewImpl = mapViewImpl;
        // Registers the map view itself as the listener's map-loaded callback; a client callback
        // given later through setOnMapLoadedCallback is stored on the map view, not on the
        // listener.
        this.worldDelegateListener.setOnMapLoadedCallback(mapViewImpl.getMapView());
    }

    public void setScreenCenterPivot(boolean screenCenterPivot) {
        mapViewImpl.setScreenCenterPivot(screenCenterPivot);
    }

    public Utm getUtmFromScreenPosition(float x, float y) {
        return seatMapImpl.getUtmFromScreenPosition(x, y);
    }

    public CameraPosition getCameraPosition() {
        return seatMapImpl.getCameraPosition();
    }

    public void setGpsMarker(GpsMarker gpsMarker) {
        seatMapImpl.setGpsMarker(gpsMarker);
    }

    public GpsMarker getGpsMarker() {
        return seatMapImpl.getGpsMarker();
    }

    public void removeGpsMarker() {
        seatMapImpl.removeGpsMarker();
    }

    public void moveCamera(CameraUpdate cameraUpdate) {
        // Passes no callback, so the caller gets neither onFinish nor onCancel through this
        // overload.
        moveCamera(cameraUpdate, null);
    }

    /**
     * Both overloads go through animateCamera, and only the duration argument makes this an
     * immediate move.
     */
    public void moveCamera(CameraUpdate cameraUpdate, CancelableCallback cancelableCallback) {
        // -1: move without animation
        seatMapImpl.animateCamera(cameraUpdate, cancelableCallback, -1);
    }

    /**
     * Static, so it needs no map; the int constant 18 widens to 18.0f, and getMinZoomLevel
     * likewise gives 0.0f.
     */
    public static float getMaxZoomLevel() {
        return SeatMapConstants.MAX_ZOOM_LEVEL;
    }

    public static float getMinZoomLevel() {
        return SeatMapConstants.MIN_ZOOM_LEVEL;
    }

    public Projection getProjection() {
        return seatMapImpl.getProjection();
    }

    public Marker addMarker(MarkerOptions markerOptions) {
        return mapViewImpl.addMarker(markerOptions);
    }

    public Polyline addPolyline(PolylineOptions polylineOptions) {
        return mapViewImpl.addPolyline(polylineOptions);
    }

    public void setOnMapLoadedCallback(OnMapLoadedCallback onMapLoadedCallback) {
        mapViewImpl.getMapView().setOnMapLoadedCallback(onMapLoadedCallback);
    }

    /**
     * Camera, interaction, map-click and marker-click listeners are kept by the world listener,
     * while the info-window listener and adapter are kept by the map view.
     */
    public void setOnCameraChangeListener(OnCameraChangeListener onCameraChangeListener) {
        this.worldDelegateListener.setOnCameraChangeListener(onCameraChangeListener);
    }

    public void setOnUserInteractionListener(OnUserInteractionListener onUserInteractionListener) {
        this.worldDelegateListener.setOnUserInteractionListener(onUserInteractionListener);
    }

    public void setOnMapClickListener(OnMapClickListener onMapClickListener) {
        this.worldDelegateListener.setOnMapClickListener(onMapClickListener);
    }

    public void setOnMarkerClickListener(OnMarkerClickListener onMarkerClickListener) {
        this.worldDelegateListener.setOnMarkerClickListener(onMarkerClickListener);
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener onInfoWindowClickListener) {
        mapViewImpl.setOnInfoWindowClickListener(onInfoWindowClickListener);
    }

    public void setInfoWindowAdapter(InfoWindowAdapter infoWindowAdapter) {
        mapViewImpl.setInfoWindowAdapter(infoWindowAdapter);
    }

    /**
     * Traffic, map type and draw bits all act on the OpenGL map fetched again from the map view on
     * each call.
     */
    public void setTrafficEnabled(boolean enabled) {
        mapViewImpl.getOpenGlMap().setTrafficEnabled(enabled);
    }

    public boolean isTrafficEnabled() {
        return mapViewImpl.getOpenGlMap().isTrafficEnabled();
    }

    public void setFreezeMap(boolean freezeMap) {
        mapViewImpl.getMapView().freezeMap(freezeMap);
    }

    @MapType
    public int getMapType() {
        return mapViewImpl.getOpenGlMap().getMapType();
    }

    /**
     * Reads back the listener held by the map view, so it reflects the last
     * setOnInfoWindowClickListener call.
     */
    public OnInfoWindowClickListener getOnInfoWindowClickListener() {
        return mapViewImpl.getOnInfoWindowClickListener();
    }

    public void setMapType(@MapType int mapType) {
        mapViewImpl.getOpenGlMap().setMapType(mapType);
    }

    /**
     * Sends the constant's name, for example DrawBit.kGrid becomes the string "kGrid", so renaming
     * a DrawBit constant changes what the OpenGL map receives.
     */
    public void toggleDrawBit(SeatMapConstants.DrawBit bitToChange, boolean enable) {
        mapViewImpl.getOpenGlMap().toggleDrawBit(bitToChange.name(), enable);
    }

    /**
     * Static, so it sets the delegate on RemoteLogger without needing any SeatMap instance.
     */
    public static void setRemoteLoggerDelegate(RemoteLoggerDelegate delegate) {
        RemoteLogger.setDelegate(delegate);
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface OnUserInteractionListener {
        void onBeginUserInteraction();

        void onEndUserInteraction();
    }

    public interface OnMapClickListener {
        void onMapClick(Utm point);
    }

    public interface OnMarkerClickListener {
        void onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface CancelableCallback {
        void onFinish();
        void onCancel();
    }

    public interface RemoteLoggerDelegate {
        void sendLog(String logText);
        void logHint(String logHint);
    }

    /**
     * Source retention drops this annotation at compile time, so on getMapType and setMapType it
     * only marks the int as a map type code, with no runtime check.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface MapType {}
}
