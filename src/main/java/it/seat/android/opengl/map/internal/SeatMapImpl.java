/*
 * Exposes camera, projection and GPS marker operations of one map view, reading camera state from
 * the view's native map object. It creates the single ProjectionImpl in its constructor;
 * getProjection wraps that same instance. A camera update is applied by copying the current camera
 * position and changing only the parts the update lists.
 */
package it.seat.android.opengl.map.internal;

import it.seat.android.opengl.map.CameraUpdate;
import it.seat.android.opengl.map.Projection;
import it.seat.android.opengl.map.SeatMap;
import it.seat.android.opengl.map.jni.OpenGlMap;
import it.seat.android.opengl.map.model.CameraPosition;
import it.seat.android.opengl.map.model.GpsMarker;
import it.seat.android.opengl.map.model.Utm;

public class SeatMapImpl
{
  public static final int AUTO_ANIMATION_TIME = -1;
  private static final String TAG = SeatMapImpl.class.getName();

  private final MapViewImpl mapView;
  private final OpenGlMap openGlMap;
  private final ProjectionImpl projectionImpl;

  public SeatMapImpl(MapViewImpl mapView)
  {
    this.mapView = mapView;
    this.openGlMap = mapView.getOpenGlMap();
    this.projectionImpl = new ProjectionImpl(this, this.mapView, openGlMap);
  }

  /**
   * ProjectionImpl calls this with y already flipped to height - 1 - y, so y counts from the
   * bottom edge.
   */
  public Utm getUtmFromScreenPosition(float x, float y)
  {
    return openGlMap.getUtmFromScreenPosition(x, y);
  }

  public CameraPosition getCameraPosition()
  {
    return openGlMap.getCameraPosition();
  }

  /**
   * Starts from the current camera position, so any part the update does not list keeps its value.
   */
  public void animateCamera(CameraUpdate update, final SeatMap.CancelableCallback callback, int durationInMilliseconds)
  {
    CameraPosition.Builder builder = new CameraPosition.Builder(openGlMap.getCameraPosition());

    // Example: if types holds only ZOOM with zoom 12, only the zoom becomes 12 while target, tilt
    // and bearing stay as they were.
    if (update.types.contains(CameraUpdate.CameraUpdateType.ZOOM)){
      builder.zoom(update.zoom);
    }

    if (update.types.contains(CameraUpdate.CameraUpdateType.TARGET)){
      builder.target(update.target);
    }

    if (update.types.contains(CameraUpdate.CameraUpdateType.TILT)){
      builder.tilt(update.tilt);
    }

    if (update.types.contains(CameraUpdate.CameraUpdateType.BEARING)){
      builder.bearing(update.bearing);
    }

    // When nothing changed no animation starts, but a given callback still gets onFinish, posted
    // through the view rather than run inside this call.
    if (builder.isModified()) {
      CameraPosition position = builder.build();
      mapView.setCameraPosition(position, callback, durationInMilliseconds);
    } else if (callback != null){
      mapView.post(new Runnable() {
        @Override
        public void run() {
          callback.onFinish();
        }
      });
    }
  }

  /**
   * Each call returns a new Projection, all backed by the same ProjectionImpl.
   */
  public Projection getProjection()
  {
    return new Projection(projectionImpl);
  }

  public ProjectionImpl getProjectionImpl()
  {
    return projectionImpl;
  }

  /**
   * Retrieves the GpsMarker associated with this map session.
   * @return the GpsMarker.
   */
  public GpsMarker getGpsMarker(){
    return mapView.getGpsMarker();
  }

  /**
   * Sets the data to show on the map.
   *
   * @param gpsData GPS marker to be shown on the map.
   */
  public void setGpsMarker(GpsMarker gpsData){
    mapView.setGpsMarker(gpsData);
  }

  /**
   * Remove the GpsMarker associated with this map session.
   */
  public void removeGpsMarker(){
    mapView.removeGpsMarker();
  }

  /**
   * Removes everything from the map. Not implemented yet: always throws.
   */
  public void clear(){
    throw new RuntimeException("To be implemented");
  }
}
