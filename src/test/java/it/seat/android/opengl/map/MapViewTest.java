package it.seat.android.opengl.map;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MapViewTest {

    @Test
    public void reportsTheMapLoaded() throws Exception {
        final MapHost host = new MapHost();
        MapHost.waitFor(() -> host.loaded);
        assertTrue(host.mapView.getWidth() > 0);
    }
}
