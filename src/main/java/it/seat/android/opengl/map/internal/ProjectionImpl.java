package it.seat.android.opengl.map.internal;

import android.graphics.Point;

import it.seat.android.opengl.map.MapView;
import it.seat.android.opengl.map.jni.OpenGlMap;
import it.seat.android.opengl.map.model.Utm;
import it.seat.android.opengl.map.model.UtmBounds;
import it.seat.android.opengl.map.model.VisibleRegion;
import it.seat.android.opengl.map.utils.Matrix;

public class ProjectionImpl
{
  private static final String TAG = ProjectionImpl.class.getName();
  private final OpenGlMap openGlMap;
  private final SeatMapImpl map;
  private final MapView mapView;

  private VisibleRegion visibleRegion;
  private double[] mvpMatrix;

  public ProjectionImpl(SeatMapImpl map, MapViewImpl mapView, OpenGlMap openGlMap)
  {
    this.map = map;
    this.mapView = mapView.getMapView();
    this.openGlMap = openGlMap;
    visibleRegion = null;
    mvpMatrix = null;
  }

  /**
   * Converts a point on the View to a point on the Earth's surface. If the point is non-visible, the method returns null.
   *
   * @param point point on the screen in screen pixels.
   *
   * @return corresponding geographic point under consideration of camera tilt, bearing, and zoom.
   */
  public Utm fromScreenLocation(Point point)
  {
    // Screen y is flipped because the map expects a bottom-up origin: on a 100 px tall view, y 0
    // becomes 99.
    return isVisibleScreenLocation(point) ? map.getUtmFromScreenPosition(point.x, mapView.getHeight() - 1 - point.y) : null;
  }

  /**
   * Returns the current visible region.
   *
   * @return the visible region.
   */
  public VisibleRegion getVisibleRegion()
  {
    synchronized (this)
      {
        // The region is rebuilt lazily on first read after each invalidation.
        if (visibleRegion == null) updateVisibleRegion();
        return visibleRegion;
      }
  }

  /**
   * Converts a point on Earth to a point on the View, i.e. the screen.
   *
   * @param utm a point on Earth
   *
   * @return the corresponding point under consideration of camera tilt, bearing, and zoom.
   */
  public Point toScreenLocation(Utm utm)
  {
    double[] pos = utmToHomogeneous(utm);
    return homogeneousToScreen(pos);
  }

  /**
   * Checks if a given screen location is within the visible region.
   *
   * @param point any screen location
   *
   * @return true if the point is within the visible region, false otherwise.
   */
  public boolean isVisibleScreenLocation(Point point)
  {
    return point.x >= 0 && point.x < mapView.getWidth() &&
           point.y >= 0 && point.y < mapView.getHeight();
  }

  /// PACKAGE

  void invalidateVisibleRegion()
  {
    synchronized (this)
      {
        visibleRegion = null;
      }
  }

  /**
   * Stores projection times view, which maps UTM coordinates to clip space.
   */
  void setMvpMatrix(double[] view, double[] projection)
  {
    synchronized (this)
      {
        mvpMatrix = new double[16];
        Matrix.multiplyMM(mvpMatrix, projection, view);
        invalidateVisibleRegion();
      }
  }

  /// PRIVATE

  private Point homogeneousToScreen(double[] pos)
  {
    // Converts normalized device coordinates in -1..1 to pixels with y pointing down: x 0 on a 200
    // px wide view gives 100.
    return new Point((int)((pos[0] + 1.0) * mapView.getWidth() / 2.0),
                     (int)((1.0 - pos[1]) * mapView.getHeight() / 2.0));
  }

  private double[] utmToHomogeneous(Utm utm)
  {
    double[] vector = {utm.easting, utm.northing, 0.0, 1.0};
    double[] pos = new double[4];
    synchronized (this)
      {
        // mvpMatrix is null until the first camera update arrives, and multiplying before then
        // fails.
        Matrix.multiplyMV(pos, mvpMatrix, vector);
      }
    // The perspective divide; pos[3] comes from the matrix and is not checked for zero.
    pos[0] /= pos[3];
    pos[1] /= pos[3];
    pos[2] /= pos[3];
    pos[3] = 1.0;

    return pos;
  }

  private void updateVisibleRegion()
  {
    // The four corners come from the axis-aligned bounds, so under tilt or bearing they are only
    // the bounding box, not the true view outline.
    UtmBounds b = openGlMap.getVisibleRegion();
    Utm nearLeft = new Utm(b.southwest.easting, b.southwest.northing);
    Utm nearRight = new Utm(b.northeast.easting, b.southwest.northing);
    Utm farLeft = new Utm(b.southwest.easting, b.northeast.northing);
    Utm farRight = new Utm(b.northeast.easting, b.northeast.northing);
    visibleRegion = new VisibleRegion(nearLeft, nearRight, farLeft, farRight, b);
  }
}
