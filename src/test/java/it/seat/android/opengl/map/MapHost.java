package it.seat.android.opengl.map;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.os.Looper;

import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * A MapView in an activity, as an app holds it. Robolectric gives a SurfaceView no window surface, so
 * the host hands the map's GL view the surface that the window system would.
 */
public class MapHost {
    /**
     * setup() takes the activity through resume, so it has a window before the map is added.
     */
    public final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    public final MapView mapView = new MapView(activity);
    public boolean loaded;

    private MapHost() {
        activity.setContentView(mapView);
        mapView.getMap().setOnMapLoadedCallback(new SeatMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                loaded = true;
            }
        });
        // Resuming and then running the looper lets the map lay out and add its GL view, read
        // below as child 0.
        mapView.onResume();
        shadowOf(Looper.getMainLooper()).idle();
        GLSurfaceView surfaceView = (GLSurfaceView) mapView.getChildAt(0);
        // Created before changed, as the window system calls them; the size is the one the layout
        // above gave.
        surfaceView.surfaceCreated(surfaceView.getHolder());
        surfaceView.surfaceChanged(surfaceView.getHolder(), PixelFormat.RGB_565, surfaceView.getWidth(), surfaceView.getHeight());
    }

    /** A host whose map has reported loaded. */
    public static MapHost loaded() throws Exception {
        final MapHost host = new MapHost();
        waitFor(() -> host.loaded);
        return host;
    }

    /** Moves the camera as an app does and waits for the move to finish. */
    public void moveCamera(CameraUpdate update) throws Exception {
        // A one-element array so the callback can set it; onCancel leaves it false, so a cancelled
        // move ends in a timeout.
        final boolean[] done = {false};
        mapView.getMap().moveCamera(update, new SeatMap.CancelableCallback() {
            @Override
            public void onFinish() {
                done[0] = true;
            }

            @Override
            public void onCancel() {
            }
        });
        waitFor(() -> done[0]);
    }

    /** Runs the main looper until the condition holds; the map's renderer works on its own threads. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // Ten seconds on nanoTime, which changes to the wall clock do not move.
        long end = System.nanoTime() + 10_000_000_000L;
        while (!condition.call()) {
            assertTrue("timed out", System.nanoTime() < end);
            // idleFor also moves the looper clock, so delayed posts run; the sleep gives the
            // renderer's threads real time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
    }
}
