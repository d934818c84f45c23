/*
 * Holds a polyline's points as an array and puts it on or takes it off the map view through its
 * overlay. The overlay calls show or hide, which pass the id and points to the map view; the id is
 * the key used later for removal.
 */
package it.seat.android.opengl.map.internal;

import it.seat.android.opengl.map.model.PolylineOptions;
import it.seat.android.opengl.map.model.Utm;
import it.seat.android.opengl.map.utils.Ln;

import java.util.List;

public class PolylineImpl extends BaseDrawable<PolylineOverlay>
{
  private static final String TAG = PolylineImpl.class.getName();

  private Utm[] points;

  /**
   * Copies the option's point list into an array of the same size; visibility goes to the base
   * class.
   */
  public PolylineImpl(PolylineOverlay layer, PolylineOptions line)
  {
    super(layer, line.isVisible());

    Ln.d(PolylineImpl.TAG, "PolylineImpl " + line);
    List<Utm> ptsList = line.getPoints();
    points = new Utm[ptsList.size()];
    ptsList.toArray(points);
  }

  /**
   * The overlay hides the line and drops it from its list before the points are cleared.
   */
  public void remove()
  {
    layer.remove(this);
    points = null;
  }

  public final Utm[] getPoints()
  {
    return points;
  }

  /**
   * Only replaces the array; the map view receives the new points the next time show runs.
   */
  public void setPoints(List<Utm> pts)
  {
    points = new Utm[pts.size()];
    for (int i = 0; i < pts.size(); ++i)
    {
      points[i] = pts.get(i);
    }
  }

  public void setVisible(boolean visible)
  {
    // The overlay is asked to show or hide only when changeVisible returns true.
    if (changeVisible(visible))
      {
        if (visible)
          layer.show(this);
        else
          layer.hide(this);
      }
  }

  public String toString(String className)
  {
    return className + "{" +
           "id='" + id + '\'' +
           ", " + points.length + " points=[" + points[0] + " ... " + points[points.length - 1] + "]" +
           ", visible=" + visible +
           '}';
  }

  @Override
  public String toString()
  {
    return toString("PolylineImpl");
  }

  public void show(MapViewImpl mapView)
  {
    // Polylines are drawn through addPolygon, keyed by this object's id.
    mapView.addPolygon(getId(), getPoints());
  }

  public void hide(MapViewImpl mapView)
  {
    mapView.removePolygon(getId());
  }
}
