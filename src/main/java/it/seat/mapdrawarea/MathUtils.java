/*
 * Geometry helpers for drawing areas on the map. Screen points are mapped to UTM through a
 * Projection and back again. AreaResult gathers an area as index-aligned UTM and lat-lng lists
 * while growing a UTM bounding box. douglasPeucker thins a screen-point polyline, using the
 * private Line class for point-to-line distance.
 */
package it.seat.mapdrawarea;

import android.graphics.Point;

import it.seat.android.opengl.map.Projection;
import it.seat.android.opengl.map.model.LatLng;
import it.seat.android.opengl.map.model.Utm;
import it.seat.android.opengl.map.model.UtmBounds;
import it.seat.android.opengl.map.utils.ProjectionConversion;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import it.seat.android.opengl.map.SeatMap;

public class MathUtils {

    /**
     * convert screen points to utm and lat-lng coords
     */
    public static AreaResult pointsToCoords(Projection seatMapProjection, List<Point> vPoints) {
        // Each projected point goes through include, so both coordinate lists keep the input order
        // and the bounds cover every point.
        AreaResult result = new AreaResult();

        for (Point viewPoint : vPoints) {
            Utm utm = seatMapProjection.fromScreenLocation(viewPoint);
            result.include(utm);
        }

        return result;
    }

    /**
     * convert utm cords to screen points
     */
    public static List<Point> coordsToPoints(Projection seatMapProjection, List<Utm> utmList) {
        List<Point> result = new ArrayList<>(utmList.size());

        for (Utm utm : utmList) {
            Point viewPoint = seatMapProjection.toScreenLocation(utm);
            result.add(viewPoint);
        }

        return result;
    }

    /**
     * Holds one area in two coordinate systems plus its UTM bounds; entry i of each list describes
     * the same point.
     */
    public static class AreaResult {
        private final List<LatLng> mAreaLatLng;
        private final List<Utm> mAreaUtm;
        private final UtmBounds.Builder mBoundBuilder;

        /**
         * At least one list must be non-null. The given list is kept by reference and the other
         * list is derived from it, with lat-lng input converted in the fixed zone
         * SeatMap.EUROPE_UTM_ZONE. When both lists are given, they are taken as matching and only
         * the bounds are computed.
         */
        public AreaResult(List<Utm> area, List<LatLng> areaLatLng) {
            mBoundBuilder = UtmBounds.builder();
            if (areaLatLng == null) {
                this.mAreaLatLng = new ArrayList<>();
                this.mAreaUtm = area;
                for (Utm point : area) {
                    convertAdd(point);
                }
            } else if (area == null) {
                this.mAreaLatLng = areaLatLng;
                this.mAreaUtm = new ArrayList<>();
                for (LatLng point : areaLatLng) {
                    convertAdd(point);
                }
            } else {
                this.mAreaLatLng = areaLatLng;
                this.mAreaUtm = area;
                for (Utm point : area) {
                    mBoundBuilder.include(point);
                }
            }
        }

        public AreaResult() {
            this.mAreaLatLng = new ArrayList<>();
            this.mAreaUtm = new ArrayList<>();
            this.mBoundBuilder = UtmBounds.builder();
        }

        /**
         * convertAdd appends only the lat-lng and the bounds, so the UTM is appended here to keep
         * the two lists the same length.
         */
        public void include(Utm utm) {
            convertAdd(utm);
            mAreaUtm.add(utm);
        }

        /**
         * Appends only to the UTM list and the bounds; the caller fills the lat-lng side.
         */
        private void convertAdd(LatLng latLng) {
            Utm utm = ProjectionConversion.LLtoUTM(latLng, SeatMap.EUROPE_UTM_ZONE);
            mBoundBuilder.include(utm);
            mAreaUtm.add(utm);
        }
        private void convertAdd(Utm utm) {
            LatLng latLng = ProjectionConversion.UTMtoLL(utm);
            mBoundBuilder.include(utm);
            mAreaLatLng.add(latLng);
        }

        /**
         * Both getters return the internal lists, not copies, so later include calls show through.
         */
        public List<LatLng> getLatLngList() {
            return mAreaLatLng;
        }

        public List<Utm> getUtmList() {
            return mAreaUtm;
        }

        public UtmBounds buildBound() {
            return mBoundBuilder.build();
        }
    }

    /**
     * simplify the points using Douglas Peucker Algorithm
     */
    public static List<Point> douglasPeucker(List<Point> pointList, float epsilonPx) {

        // With fewer than three points there is nothing to drop, so the input list itself is
        // returned.
        int count = pointList.size();
        if (count < 3) {
            return pointList;
        }

        //Find the point with the maximum distance
        double distanceMaxPx = 0;
        int indexAtMax = 0;
        final Line lineFromFirstToLast = new Line(pointList.get(0), pointList.get(count - 1));

        // Only interior points are tested; the endpoints always survive.
        for (int i = 1; i < count - 1; i++) {
            Point pointAtI = pointList.get(i);
            double distanceToLine = lineFromFirstToLast.distance(pointAtI);
            if (distanceToLine > distanceMaxPx) {
                distanceMaxPx = distanceToLine;
                indexAtMax = i;
            }
        }

        List<Point> resultList;
        // If max distance is greater than epsilon, recursively simplify
        if (distanceMaxPx > epsilonPx) {
            // Recursive call
            List<Point> result1 = douglasPeucker(pointList.subList(0, indexAtMax + 1), epsilonPx);
            // The split point ends one half and starts the other; addAll below skips it in
            // result2, so it appears only once.
            List<Point> result2 = douglasPeucker(pointList.subList(indexAtMax, count), epsilonPx);

            // Build the result list
            resultList = new ArrayList<>(result1);
            resultList.addAll(result2.subList(1, result2.size()));
        } else {
            // Every interior point lies within epsilon of the chord, so only the endpoints remain,
            // as a fixed-size two-element list. Example: (0,0),(5,1),(10,0) with epsilon 2 keeps
            // (0,0),(10,0), since (5,1) is 1 px off the chord; with epsilon 0.5 it splits at (5,1)
            // and all three stay.
            resultList = lineFromFirstToLast.asList();
        }

        return resultList;
    }

    /**
     * Precomputes the terms of the distance formula for the infinite line through start and end.
     */
    private static class Line {
        private final Point start, end;
        private final float dx, dy, sxey, exsy;
        private final double length;

        public Line(Point start, Point end) {
            this.start = start;
            this.end = end;

            this.dx = start.x - end.x;
            this.dy = start.y - end.y;

            this.sxey = start.x * end.y;
            this.exsy = end.x * start.y;

            // Zero when start equals end, for example on a closed loop whose first and last points
            // match; distance then measures from that point.
            this.length = Math.sqrt(dx * dx + dy * dy);
        }

        public List<Point> asList() {
            return Arrays.asList(start, end);
        }

        double distance(Point point) {
            if (length == 0) {
                return Math.hypot(point.x - start.x, point.y - start.y);
            }
            // Cross-product form |dy*px - dx*py + sx*ey - ex*sy| / length. For start (0,0), end
            // (10,0) and point (5,1): dx=-10 and dy=0, giving |10| / 10 = 1.
            return Math.abs(dy * point.x - dx * point.y + sxey - exsy) / length;
        }
    }
}
