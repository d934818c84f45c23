/*
 * Loads the openglmap native library and keeps one OpenGlMap per id in a static SparseArray. init
 * must run first. It activates a shared EGL context, hands native code the storage paths and
 * screen density, and creates the map table that createOpenGlMap, removeOpenGlMap and getOpenGlMap
 * all read.
 */
package it.seat.android.opengl.map.jni;

import android.content.Context;
import android.util.SparseArray;

import it.seat.android.opengl.map.utils.Ln;
import it.seat.android.opengl.map.utils.egl.SharedContext;

import java.io.File;

public class OpenGlMapFactory {
  private static final String TAG = OpenGlMapFactory.class.getName();

  private static SparseArray<OpenGlMap> openGlMaps;
  private static SharedContext sharedContext;

  static {
    // Runs when the class is first used, before any native method here can be called.
    System.loadLibrary("openglmap");
  }
  
  public static void init(Context context) {
    sharedContext = new SharedContext();
    // The shared context is activated before the native init call.
    sharedContext.activate();
    // Both paths are passed with a trailing separator: files dir plus opengl/, and the cache dir.
    init(context.getFilesDir().getAbsolutePath() + File.separator + "opengl" + File.separator,
            context.getCacheDir().getAbsolutePath() + File.separator,
            context.getResources().getDisplayMetrics().density);
    // Until this line runs, the map table is null and the lookup methods below throw
    // NullPointerException.
    openGlMaps = new SparseArray<OpenGlMap>();
  }
  
  public static SharedContext getSharedContext() {
    return sharedContext;
  }

  public static void activateEglSharedContext() {
    Ln.d(TAG, "activateEglSharedContext");
    sharedContext.activate();
  }

  /**
   * Registers the Java object before creating its native peer; a second call with the same id
   * returns the existing map without calling native code again.
   */
  public static OpenGlMap createOpenGlMap(int id) {
    synchronized (OpenGlMapFactory.class) {
      if (openGlMaps.get(id) == null) {
        OpenGlMap openGlMap = new OpenGlMap(id);
        openGlMaps.put(id, openGlMap);
        createOpenGlMap(id, openGlMap);
      }
    }

    return openGlMaps.get(id);
  }

  public static void removeOpenGlMap(int id) {
    synchronized (OpenGlMapFactory.class) {
      if (openGlMaps.get(id) != null) {
        // Native teardown happens while the entry is still in the table, and only for ids that
        // exist.
        removeOpenGlMap(id, openGlMaps.get(id));
        openGlMaps.remove(id);
      }
    }
  }

  /**
   * Returns null for an id never created or already removed.
   */
  public static OpenGlMap getOpenGlMap(int id) {
    return openGlMaps.get(id);
  }
  
  public static native void init(String filesPath, String cachePath, float pixelDensity);

  public static native void createOpenGlMap(int id, OpenGlMap openGlMap);

  public static native void removeOpenGlMap(int id, OpenGlMap openGlMap);
  
  public static native void delete();
}
