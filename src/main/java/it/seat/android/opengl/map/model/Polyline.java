/*
 * Public handle for a polyline that hands every call to a PolylineImpl, so the state lives only in
 * the impl. Identity, hashing and the string form all come from the impl.
 */
package it.seat.android.opengl.map.model;

import it.seat.android.opengl.map.internal.PolylineImpl;

import java.util.ArrayList;
import java.util.List;

public class Polyline {
    private static final String TAG = Polyline.class.getName();

    private PolylineImpl impl;

    public Polyline(PolylineImpl impl) {
        this.impl = impl;
    }

    @Override public boolean equals(Object o) {
        if (this == o) return true;
        if (o instanceof Polyline) {
            Polyline polyline = (Polyline) o;
            return impl.equals(polyline.impl);
        } else if (o instanceof PolylineImpl) {
            PolylineImpl poly = (PolylineImpl) o;
            return impl.equals(poly);
        } else return false;
    }


    @Override
    public int hashCode() {
        return impl.hashCode();
    }

    @Override public String toString() {
        return impl.toString("Polyline");
    }

    /**
     * The public id is the impl id with a "P" prefix, so impl id 7 becomes "P7".
     */
    public String getId() {
        return "P" + impl.getId();
    }


    public List<Utm> getPoints() {
        // Copies the impl's array into a new ArrayList, so adding or removing items in the
        // returned list leaves the impl's points untouched; the Utm objects themselves are shared.
        Utm[] utms = impl.getPoints();
        List<Utm> list = new ArrayList<>();
        for (int i = 0; i < utms.length; i++) list.add(utms[i]);
        return list;
    }

    public boolean isVisible() {
        return impl.isVisible();
    }

    public void remove() {
        impl.remove();
    }

    public void setPoints(List<Utm> points) {
        impl.setPoints(points);
    }

    public void setVisible(boolean visible) {
        impl.setVisible(visible);
    }


}
