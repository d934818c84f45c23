/*
 * Java side of one native map instance: an integer id plus native methods for drawing, camera
 * control, map type, traffic, the GPS marker, routes, polygons and touch input. Each instance owns
 * a WorldDelegateDispatcher that Java listeners register with. OpenGlMapFactory.createOpenGlMap
 * passes this object, together with its id, to native code.
 */
package it.seat.android.opengl.map.jni;

import it.seat.android.opengl.map.model.CameraPosition;
import it.seat.android.opengl.map.model.Utm;
import it.seat.android.opengl.map.model.UtmBounds;

public class OpenGlMap {
  private final static String TAG = OpenGlMap.class.getName();

  private final int id;
  /**
   * Created in the constructor and kept for the map's lifetime, so delegates registered before or
   * after native setup share one list.
   */
  private final WorldDelegateDispatcher worldDelegateDispatcher;

  public OpenGlMap(int id) {
    this.id = id;
    worldDelegateDispatcher = new WorldDelegateDispatcher();
  }

  public int getId() {
    return id;
  }

  public void registerWorldDelegate(WorldDelegate worldDelegate) {
    worldDelegateDispatcher.register(worldDelegate);
  }

  public void unregisterWorldDelegate(WorldDelegate worldDelegate) {
    worldDelegateDispatcher.unregister(worldDelegate);
  }

  public WorldDelegateDispatcher getWorldDelegateDispatcher() {
    return worldDelegateDispatcher;
  }

  public native void init();

  public native boolean update();

  public native void draw();

  public native void resize(int width, int height);

  public native void destroy();

  public native CameraPosition getCameraPosition();

  public native void setCameraPosition(CameraPosition position, int durationInMilliseconds,
          int speedValue);

  public native int getMapType();

  public native void setMapType(int mapType);

  public native boolean isTrafficEnabled();

  public native void setTrafficEnabled(boolean isTrafficEnabled);

  public native void setGpsMarker(Utm utm, double orientation, float utmResolutionAtZoom, int resourceId);

  public native void removeGpsMarker();

  /**
   * Routes and polygons are addressed by caller-chosen ids, which the matching remove methods take
   * back.
   */
  public native void addRoute(int id, Utm[] points, int[] jamSegments);

  public native void removeRoute(int id);

  public native void addPolygon(int id, Utm[] points);

  public native void removePolygon(int id);

  public native UtmBounds getVisibleRegion();

  public native void setScreenCenterPivot(boolean screenCenterPivot);

  public native CameraMatrices getCameraMatrices();

  public native Utm getUtmFromScreenPosition(float x, float y);

  public native void sendTouchEvent(int touchType, float x, float y, int touchId);
  
  public native void toggleDrawBit(String key, boolean value);
}
