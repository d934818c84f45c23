/*
 * A polyline that also carries turning point indices; show and hide use the map view's route calls
 * instead of the polygon ones, keyed by the same id.
 */
package it.seat.android.opengl.map.internal;

import it.seat.android.opengl.map.model.RouteOptions;

/**
 * This class contains all data and logic for the route drawing.
 */
public class RouteImpl extends PolylineImpl{

  private final int[] mTurningPointsIndex;

  public RouteImpl(PolylineOverlay layer, RouteOptions route) {
    super(layer, route);
    mTurningPointsIndex = route.getTurningPointsIndex();
  }

  public int[] getTurningPointsIndex() {
    return mTurningPointsIndex;
  }

  @Override
  public void show(MapViewImpl mapView) {
    // The indices go with the points so the map view can mark turning points along the route.
    mapView.addRoute(getId(),getPoints(),getTurningPointsIndex());
  }

  @Override
  public void hide(MapViewImpl mapView) {
    mapView.removeRoute(getId());
  }
}
