package it.seat.android.opengl.map;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.Robolectric;

import java.util.concurrent.Callable;

/**
 * A MapView in an activity, as an app holds it. Robolectric gives a SurfaceView no window surface, so
 * the host hands the map's GL view the surface that the window system would.
 */
class MapHost {
    final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    final MapView mapView = new MapView(activity);
    boolean loaded;

    MapHost() {
        activity.setContentView(mapView);
        mapView.getMap().setOnMapLoadedCallback(new SeatMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                loaded = true;
            }
        });
        mapView.onResume();
        shadowOf(Looper.getMainLooper()).idle();
        GLSurfaceView surfaceView = (GLSurfaceView) mapView.getChildAt(0);
        surfaceView.surfaceCreated(surfaceView.getHolder());
        surfaceView.surfaceChanged(surfaceView.getHolder(), PixelFormat.RGB_565, surfaceView.getWidth(), surfaceView.getHeight());
    }

    /** Runs the main looper until the condition holds; the map's renderer works on its own threads. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = SystemClock.uptimeMillis() + 5000;
        while (!condition.call()) {
            assertTrue("timed out", SystemClock.uptimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
