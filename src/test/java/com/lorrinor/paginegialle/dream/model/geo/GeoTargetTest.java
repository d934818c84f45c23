/*
 * Tests what each GeoTarget kind puts into search Parameters, that address and current-location
 * targets survive a Parcel round trip, and how GeoTargetAddr.from converts other targets or
 * refuses to.
 */
package com.lorrinor.paginegialle.dream.model.geo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import it.evrelio.core.model.Position;
import it.evrelio.mobile.core.model.Parameters;
import it.seat.android.opengl.map.model.LatLng;

@RunWith(RobolectricTestRunner.class)
public class GeoTargetTest {

    private static String where(Position p) {
        Parameters params = new Parameters();
        new GeoTargetAddr(p).fillParams(params);
        return params.get("where");
    }

    @Test
    public void searchParametersOfEachKindOfPlace() {
        Position torino = new Position(45.5, 7.25, "Torino", "TO", "Via Po");
        Parameters around = new Parameters();
        new GeoTargetCurrLoc(torino).fillParams(around);
        assertEquals("45.5", around.get("lat"));
        assertEquals("7.25", around.get("lon"));
        // A current-location target sends only coordinates as decimal strings and never a "where"
        // text.
        assertFalse(around.has("where"));

        // The text is "city (province), toponym"; without a province the parentheses go away, and
        // without a city the text still starts with ", ".
        assertEquals("Torino (TO), Via Po", where(torino));
        assertEquals("Torino", where(new Position(45.5, 7.25, "Torino", null, null)));
        assertEquals(", Via Po", where(new Position(45.5, 7.25, null, null, "Via Po")));

        Parameters none = new Parameters();
        new GeoTargetCurrLoc((Position) null).fillParams(none);
        // With a null position the target adds no coordinates at all.
        assertFalse(none.has("lat"));

        Parameters area = new Parameters();
        new GeoTargetArea(Arrays.asList(new LatLng(45.0, 7.0), new LatLng(45.0, 8.0), new LatLng(46.0, 7.5))).fillParams(area);
        // Each point is written as "lon lat" with six decimals, and the first point is repeated at
        // the end to close the ring; for example, the point at 45.0, 7.0 becomes "7.000000
        // 45.000000" both first and last.
        assertEquals("7.000000 45.000000,8.000000 45.000000,7.500000 46.000000,7.000000 45.000000", area.get("polygon"));
    }

    private static GeoTarget parcelled(GeoTarget target) {
        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(target, 0);
        // writeParcelable stores the class name before the fields, so rewinding and reading back
        // gives the concrete subclass that the casts below need.
        parcel.setDataPosition(0);
        return parcel.readParcelable(GeoTarget.class.getClassLoader());
    }

    @Test
    public void aTargetKeepsItsPlaceThroughAParcel() {
        GeoTargetAddr addr = (GeoTargetAddr) parcelled(new GeoTargetAddr(new Position(45.5, 7.25, "Torino", "TO", "Via Po")));
        // An address target keeps mode 2 and a current-location target keeps mode 1; the fields
        // are read directly because the test is in the same package.
        assertEquals(2, addr.geoMode);
        assertEquals("Torino", addr.getPayload().getCity());
        assertEquals("Via Po", addr.position.getToponym());

        GeoTargetCurrLoc here = (GeoTargetCurrLoc) parcelled(new GeoTargetCurrLoc((Position) null));
        assertEquals(1, here.geoMode);
        assertFalse(here.hasPayload());
    }

    @Test
    public void anAddressTargetFromOthers() {
        Position torino = new Position(45.5, 7.25, "Torino", "TO", "Via Po");
        GeoTargetAddr addr = new GeoTargetAddr(torino);
        assertSame(addr, GeoTargetAddr.from(addr));
        // Converting a current-location target reuses its Position object and does not copy it.
        assertSame(torino, GeoTargetAddr.from(new GeoTargetCurrLoc(torino)).position);
        try {
            GeoTargetAddr.from(new GeoTarget());
            // The AssertionError is an Error, not a RuntimeException, so the catch below does not
            // swallow it when from fails to throw.
            throw new AssertionError("a target without a place has no address");
        } catch (RuntimeException expected) {
            // The message names the mode of the plain target, which is 0.
            assertEquals("Cannot convert GeoTarget 0 to GeoTargetAddr", expected.getMessage());
        }
    }
}
