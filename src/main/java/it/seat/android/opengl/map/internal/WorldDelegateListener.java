/*
 * Receives the native map's callbacks and turns them into listener calls posted through the map
 * view. Every point-of-view callback first stores the new view and projection matrices in the
 * shared ProjectionImpl, so screen conversions follow the camera. Camera animation callbacks are
 * kept by an integer tag from getTag; the matching endPovChange removes the callback and posts its
 * onFinish. Taps are resolved to a marker first, falling back to a map click.
 */
package it.seat.android.opengl.map.internal;

import it.seat.android.opengl.map.SeatMap;
import it.seat.android.opengl.map.jni.WorldDelegate;
import it.seat.android.opengl.map.jni.WorldDelegateDispatcher;
import it.seat.android.opengl.map.model.Marker;
import it.seat.android.opengl.map.model.Utm;
import it.seat.android.opengl.map.utils.IdGenerator;
import it.seat.android.opengl.map.utils.Ln;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class WorldDelegateListener implements WorldDelegate
{
  private static final String TAG = WorldDelegateListener.class.getName();

  private final MapViewImpl mapView;
  private final ProjectionImpl projection;
  /**
   * A concurrent map lets getTag add entries while endPovChange removes them, with no extra
   * locking.
   */
  private final Map<Integer, SeatMap.CancelableCallback> cameraCallbacks;
  private SeatMap.OnCameraChangeListener onCameraChangeListener;
  private SeatMap.OnMapClickListener onMapClickListener;
  private SeatMap.OnMapLoadedCallback onMapLoadedCallback;
  private SeatMap.OnMarkerClickListener onMarkerClickListener;
  private SeatMap.OnUserInteractionListener onUserInteractionListener;

  // JNI object
  private WorldDelegateDispatcher worldDelegateDispatcher;

  public WorldDelegateListener(SeatMapImpl map, MapViewImpl mapView)
  {
    this.mapView = mapView;
    // Takes the ProjectionImpl from the map, so matrix updates reach the same object its
    // Projection wrappers use.
    this.projection = map.getProjectionImpl();
    this.cameraCallbacks = new ConcurrentHashMap<Integer, SeatMap.CancelableCallback>();
    this.onCameraChangeListener = null;
    this.onMapClickListener = null;
    this.onMapLoadedCallback = null;
    this.onMarkerClickListener = null;
  }

  public void setOnMapLoadedCallback(SeatMap.OnMapLoadedCallback listener)
  {
    this.onMapLoadedCallback = listener;
  }

  public void setOnCameraChangeListener(SeatMap.OnCameraChangeListener listener)
  {
    this.onCameraChangeListener = listener;
  }

  public void setOnMapClickListener(SeatMap.OnMapClickListener listener)
  {
    this.onMapClickListener = listener;
  }

  public void setOnMarkerClickListener(SeatMap.OnMarkerClickListener listener)
  {
    this.onMarkerClickListener = listener;
  }

  /**
   * Each call gets a new id; the callback stays stored until an endPovChange carrying that tag
   * removes it.
   */
  public int getTag(SeatMap.CancelableCallback callback)
  {
      int tag = IdGenerator.getNewId();
      cameraCallbacks.put(tag, callback);
      return tag;
  }

  @Override
  public void firstUpdate(double[] view, double[] projection)
  {
    this.projection.setMvpMatrix(view, projection);

    // The runnable checks and clears the callback again, so onMapLoaded runs at most once even if
    // several posts are queued before the first one runs.
    if (onMapLoadedCallback != null)
    {
      mapView.post(new Runnable()
      {
        @Override
        public void run()
        {
          if (onMapLoadedCallback != null)
          {
            onMapLoadedCallback.onMapLoaded();
            onMapLoadedCallback = null;
          }
        }
      });
    }
  }

  @Override
  public void beginPovChange(double[] view, double[] projection)
  {
    this.projection.setMvpMatrix(view, projection);
  }

  @Override
  public void changePov(double[] view, double[] projection)
  {
    this.projection.setMvpMatrix(view, projection);
    // Asks the view to update for each intermediate camera step.
    mapView.update();
  }

  @Override
  public void endPovChange(double[] view, double[] projection, int tag)
  {
    this.projection.setMvpMatrix(view, projection);
    if (onCameraChangeListener != null)
    {
      mapView.post(new Runnable()
      {
        @Override
        public void run()
        {
          // The camera position is read when the runnable runs, from the native map, not taken
          // from the matrices passed in.
          onCameraChangeListener.onCameraChange(mapView.getOpenGlMap().getCameraPosition());
        }
      });
    }
    // An unknown or already used tag gives null, so no onFinish is posted.
    final SeatMap.CancelableCallback callback = cameraCallbacks.remove(tag);
    if (callback != null) {
      mapView.post(new Runnable() {
        @Override
        public void run()
        {
          callback.onFinish();
        }
      });
    }
  }

  /**
   * Hold events are ignored.
   */
  @Override
  public void hold(Utm location, int touchCount)
  {
  }

  @Override
  public boolean shouldTap(Utm location, int touchCount, int tapCount)
  {
    Ln.d(TAG, "shouldTap " + location);
    final Marker marker = mapView.tap(location, touchCount, tapCount);
    // A final copy, so the anonymous runnable can capture the location.
    final Utm point = location;
    // A tapped marker shows its info window and reaches the marker listener; it returns false, and
    // no map click is sent.
    if (marker != null)
    {
      mapView.post(new Runnable()
      {
        @Override
        public void run()
        {
          marker.showInfoWindow();
          if (onMarkerClickListener != null)
          {
            onMarkerClickListener.onMarkerClick(marker);
          }
        }
      });
      return false;
    }

    if (onMapClickListener != null)
    {
      mapView.post(new Runnable()
      {
        @Override
        public void run()
        {
          onMapClickListener.onMapClick(point);
        }
      });
    }

    // Returns true when no marker was hit, whether or not a map click listener is set.
    return true;
  }

  @Override
  public void didBeginInteracting()
  {
    // The interacting flag is set before the listener is notified.
    mapView.setInteracting(true);
    if (onUserInteractionListener != null)
    {
      mapView.post(new Runnable()
      {
        @Override
        public void run()
        {
          onUserInteractionListener.onBeginUserInteraction();
        }
      });
    }
  }

  @Override
  public void didEndInteracting()
  {
    // Clears the interacting flag; when a listener is set, the view is updated before the end
    // notification is posted.
    mapView.setInteracting(false);
    if (onUserInteractionListener != null)
    {
      mapView.update();
      mapView.post(new Runnable()
      {
        @Override
        public void run()
        {
          onUserInteractionListener.onEndUserInteraction();
        }
      });
    }
  }

  /**
   * Touch count changes are ignored.
   */
  @Override
  public void didChangeTouchCount(int prevTouchCount, int currTouchCount)
  {
  }

  public void setOnUserInteractionListener(SeatMap.OnUserInteractionListener onUserInteractionListener)
  {
    this.onUserInteractionListener = onUserInteractionListener;
  }
}
