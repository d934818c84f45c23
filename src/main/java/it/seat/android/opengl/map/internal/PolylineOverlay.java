/*
 * Keeps the polylines of one map view and routes add, remove, show and hide between them and that
 * view. Show and hide call back into the polyline, so a subclass picks which map view call draws
 * it.
 */
package it.seat.android.opengl.map.internal;

import it.seat.android.opengl.map.internal.interfaces.PolylineList;
import it.seat.android.opengl.map.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class PolylineOverlay implements PolylineList
{
  private static final String TAG = PolylineOverlay.class.getName();

  private final MapViewImpl mapView;
  private final List<PolylineImpl> polylines;

  public PolylineOverlay(MapViewImpl mapView)
  {
    this.mapView = mapView;
    this.polylines = new ArrayList<PolylineImpl>();
  }

  @Override
  public PolylineImpl add(PolylineOptions options)
  {
    // The options build the implementation bound to this overlay; it is drawn at once only if
    // visible.
    PolylineImpl polyline = options.toImpl(this);
    polylines.add(polyline);
    if (polyline.isVisible())
      show(polyline);
    return polyline;
  }

  @Override
  public void remove(PolylineImpl polyline)
  {
    // Hiding first takes the drawing off the map view while the polyline's id and points are still
    // valid.
    hide(polyline);
    polylines.remove(polyline);
  }

  @Override
  public void show(PolylineImpl polyline)
  {
    polyline.show(mapView);
  }

  @Override
  public void hide(PolylineImpl polyline)
  {
    polyline.hide(mapView);
  }
}
