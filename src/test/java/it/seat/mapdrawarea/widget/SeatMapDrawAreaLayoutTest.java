/*
 * Drives the draw-area overlay on a loaded map. The test starts drawing, traces a 200-pixel square
 * with touch events, cancels and draws again, then confirms. It checks that the listener receives
 * a polygon whose latitude and longitude extent matches the square's corners projected back from
 * the screen. The listener's setDrawingModeCamera moves the camera to tilt 0 and zoom 14 and
 * passes the layout's callback on. The test waits for the drawing surface to be enabled before
 * each tracing.
 */
package it.seat.mapdrawarea.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Point;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;

import it.seat.android.opengl.map.CameraUpdateFactory;
import it.seat.android.opengl.map.MapHost;
import it.seat.android.opengl.map.Projection;
import it.seat.android.opengl.map.SeatMap;
import it.seat.android.opengl.map.model.LatLng;
import it.seat.android.opengl.map.utils.ProjectionConversion;
import it.seat.mapdrawarea.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SeatMapDrawAreaLayoutTest {

    @Test
    public void anAreaDrawnOnTheMapComesBackAsLatLngs() throws Exception {
        MapHost host = MapHost.loaded();
        final SeatMap map = host.mapView.getMap();
        final SeatMapDrawAreaLayout layout = new SeatMapDrawAreaLayout(host.activity);
        host.activity.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The layout must be measured before touches are dispatched to it, so the test waits for a
        // non-zero width.
        MapHost.waitFor(() -> layout.getWidth() > 0);
        final List<List<LatLng>> confirmed = new ArrayList<>();
        layout.setOnAreaListener(new SeatMapDrawAreaLayout.OnAreaListener() {
            @Override
            public void onAreaConfirmed(List<LatLng> result) {
                confirmed.add(result);
            }

            @Override
            public void onWaitingInput() {
            }

            @Override
            public void setDrawingModeCamera(SeatMap.CancelableCallback callback) {
                map.moveCamera(CameraUpdateFactory.tiltAndZoom(0, 0, 14), callback);
            }
        });
        layout.setSeatMap(map);

        layout.findViewById(R.id.sm_drawarea_begin_btn).performClick();
        // The drawing surface becomes enabled some time after the begin click, not during it, so
        // the test polls for it.
        MapHost.waitFor(() -> layout.findViewById(R.id.sm_drawarea).isEnabled());
        drawSquare(layout, 40, 60, 200);
        MapHost.waitFor(() -> layout.findViewById(R.id.sm_drawarea_positive_btn).isEnabled());
        // a cancelled area lets the map move again, and the area is drawn anew
        layout.findViewById(R.id.sm_drawarea_negative_btn).performClick();
        long now = SystemClock.uptimeMillis();
        // A false result means the MapView passes this down event on to its child instead of
        // taking it for itself.
        assertFalse(host.mapView.onInterceptTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0)));
        layout.findViewById(R.id.sm_drawarea_begin_btn).performClick();
        MapHost.waitFor(() -> layout.findViewById(R.id.sm_drawarea).isEnabled());
        drawSquare(layout, 40, 60, 200);
        MapHost.waitFor(() -> layout.findViewById(R.id.sm_drawarea_positive_btn).isEnabled());
        layout.findViewById(R.id.sm_drawarea_positive_btn).performClick();

        // This takes the first area passed to onAreaConfirmed; a closed square needs at least four
        // points, one per corner.
        List<LatLng> area = confirmed.get(0);
        assertTrue(area.size() >= 4);
        Projection projection = map.getProjection();
        // The square runs from screen (40,60) to (240,260). These two corners, converted to UTM
        // and then to latitude and longitude, give the expected extent. The top-left corner holds
        // the largest latitude and the smallest longitude.
        LatLng topLeft = ProjectionConversion.UTMtoLL(projection.fromScreenLocation(new Point(40, 60)));
        LatLng bottomRight = ProjectionConversion.UTMtoLL(projection.fromScreenLocation(new Point(240, 260)));
        // Each bound starts at the far end of its valid range, so the first point sets all four.
        double minLat = 90, maxLat = -90, minLng = 180, maxLng = -180;
        for (LatLng latLng : area) {
            minLat = Math.min(minLat, latLng.latitude);
            maxLat = Math.max(maxLat, latLng.latitude);
            minLng = Math.min(minLng, latLng.longitude);
            maxLng = Math.max(maxLng, latLng.longitude);
        }
        // The tolerance is a fiftieth of the square's longitude span, which is 4 pixels of its
        // 200-pixel side.
        double tolerance = (bottomRight.longitude - topLeft.longitude) / 50;
        assertEquals(topLeft.latitude, maxLat, tolerance);
        assertEquals(bottomRight.latitude, minLat, tolerance);
        assertEquals(topLeft.longitude, minLng, tolerance);
        assertEquals(bottomRight.longitude, maxLng, tolerance);
    }

    /**
     * Touches start at (left, top) and go clockwise through the four corners in ten equal steps
     * per side, 10 ms apart, ending back at the start. That makes one DOWN, 40 MOVEs and one UP.
     * With left 40, top 60 and size 200, the first side goes from (40,60) to (240,60) in steps of
     * 20 px.
     */
    private static void drawSquare(ViewGroup view, int left, int top, int size) {
        long time = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, left, top, 0));
        int[][] corners = {{left + size, top}, {left + size, top + size}, {left, top + size}, {left, top}};
        int x = left, y = top;
        for (int[] corner : corners) {
            for (int step = 1; step <= 10; step++) {
                float px = x + (corner[0] - x) * step / 10f, py = y + (corner[1] - y) * step / 10f;
                // The first argument keeps the gesture's down time, while time += 10 moves each
                // event's own time 10 ms later.
                view.dispatchTouchEvent(MotionEvent.obtain(time, time += 10, MotionEvent.ACTION_MOVE, px, py, 0));
            }
            x = corner[0];
            y = corner[1];
        }
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 10, MotionEvent.ACTION_UP, left, top, 0));
    }
}
