/*
 * Runs the map in a Robolectric activity through MapHost and checks it end to end: the load
 * callback, a camera fitted to UTM bounds with a projection that maps both ways, a marker tap
 * reaching the click listener and info window, and adding and removing a polyline. Positions are
 * UTM easting and northing in metres, placed around one fixed point. Each step waits while running
 * the looper because the renderer works on its own threads.
 */
package it.seat.android.opengl.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Point;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import it.seat.android.opengl.map.model.CameraPosition;
import it.seat.android.opengl.map.model.Marker;
import it.seat.android.opengl.map.model.MarkerOptions;
import it.seat.android.opengl.map.model.Polyline;
import it.seat.android.opengl.map.model.PolylineOptions;
import it.seat.android.opengl.map.model.Utm;
import it.seat.android.opengl.map.model.UtmBounds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MapViewTest {
    /**
     * This is the shared centre point; the bounds, marker and polyline below are placed relative
     * to it.
     */
    private static final Utm MILAN = new Utm(1022000, 5696000);

    @Test
    public void reportsTheMapLoaded() throws Exception {
        MapHost host = MapHost.loaded();
        assertTrue(host.loaded);
    }

    @Test
    public void moveCameraFitsBoundsAndProjectionMapsBothWays() throws Exception {
        MapHost host = MapHost.loaded();
        // The box is 6000 m wide and 2000 m tall and centred on MILAN, so the fitted camera's
        // target must land on MILAN itself.
        UtmBounds bounds = new UtmBounds(new Utm(MILAN.easting + 3000, MILAN.northing + 1000),
                new Utm(MILAN.easting - 3000, MILAN.northing - 1000));
        host.moveCamera(CameraUpdateFactory.newUtmBounds(bounds, 0));

        CameraPosition camera = host.mapView.getMap().getCameraPosition();
        assertEquals(MILAN.easting, camera.target.easting, 0.01);
        assertEquals(MILAN.northing, camera.target.northing, 0.01);
        Projection projection = host.mapView.getMap().getProjection();
        // Screen y grows downward, so the northeast corner has the smaller y; that is why the
        // height below is sw.y minus ne.y.
        Point ne = projection.toScreenLocation(bounds.northeast);
        Point sw = projection.toScreenLocation(bounds.southwest);
        assertTrue(projection.isVisibleScreenLocation(ne) && projection.isVisibleScreenLocation(sw));
        // the greatest zoom that fits: one zoom level more would not
        assertTrue(2 * (ne.x - sw.x) > host.mapView.getWidth() || 2 * (sw.y - ne.y) > host.mapView.getHeight());
        Utm back = projection.fromScreenLocation(ne);
        // This gives metres per pixel at the current zoom. Each level below the maximum doubles
        // it, so two levels below gives four times the max-zoom value. A round trip through the
        // screen may be off by about one such pixel.
        double metresPerPixel = CameraUpdateFactory.getMetersPerPixelAtMaxZoom() * Math.pow(2, SeatMapConstants.MAX_ZOOM_LEVEL - camera.zoom);
        assertEquals(bounds.northeast.easting, back.easting, metresPerPixel);
        assertEquals(bounds.northeast.northing, back.northing, metresPerPixel);
    }

    @Test
    public void aTappedMarkerReachesTheClickListenerAndShowsItsInfoWindow() throws Exception {
        final MapHost host = MapHost.loaded();
        SeatMap map = host.mapView.getMap();
        // Zoom 15 on MILAN puts the marker inside the view before it is tapped.
        host.moveCamera(CameraUpdateFactory.newUtmZoom(MILAN, 15));
        final TextView contents = new TextView(host.activity);
        map.setInfoWindowAdapter(new SeatMap.InfoWindowAdapter() {
            @Override
            public View getInfoWindow(Marker marker) {
                return null;
            }

            @Override
            public View getInfoContents(Marker marker) {
                // This fills the shared TextView with the tapped marker's title; the test reads
                // that text once the view is shown.
                contents.setText(marker.getTitle());
                return contents;
            }
        });
        final Marker[] clicked = {null};
        map.setOnMarkerClickListener(new SeatMap.OnMarkerClickListener() {
            @Override
            public void onMarkerClick(Marker marker) {
                clicked[0] = marker;
            }
        });
        // The icon's height is used below to aim the tap.
        final Marker marker = map.addMarker(new MarkerOptions().position(MILAN).title("Duomo"));
        // the icon's size is known once the renderer has loaded its texture
        MapHost.waitFor(() -> marker.getIcon().getHeight() > 0);

        Point point = map.getProjection().toScreenLocation(MILAN);
        // The tap goes to the GL child view, half the icon's height above the marker's projected
        // point; a 40 px icon would be tapped 20 px above it.
        tap(host.mapView.getChildAt(0), point.x, point.y - marker.getIcon().getHeight() / 2);
        MapHost.waitFor(() -> clicked[0] != null);

        assertEquals(marker, clicked[0]);
        assertTrue(marker.isInfoWindowShown());
        // The info window appears after the click, so the test waits until the contents view is
        // actually on screen before reading its text.
        MapHost.waitFor(() -> contents.isShown());
        assertEquals("Duomo", contents.getText().toString());
    }

    @Test
    public void aPolylineIsAddedAndRemoved() throws Exception {
        MapHost host = MapHost.loaded();
        SeatMap map = host.mapView.getMap();
        // This is a two-point line running 500 m east of MILAN.
        Polyline polyline = map.addPolyline(new PolylineOptions().add(MILAN, new Utm(MILAN.easting + 500, MILAN.northing)));
        assertTrue(polyline.isVisible());
        assertEquals(2, polyline.getPoints().size());
        polyline.remove();
        // the renderer took both calls and goes on working
        host.moveCamera(CameraUpdateFactory.zoomTo(12));
        // A delta of 0 requires the zoom to be exactly 12 once the move reports finished.
        assertEquals(12, map.getCameraPosition().zoom, 0);
    }

    /**
     * This sends a down and an up at the same point, 50 ms apart, to make a quick tap in view
     * coordinates. Both events carry the same down time, as events of one gesture do.
     */
    static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }
}
