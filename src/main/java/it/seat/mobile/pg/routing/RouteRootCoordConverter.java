/*
 * Rewrites a parsed route's coordinates in place, from latitude/longitude to UTM easting/northing
 * in the fixed zone SeatMap.EUROPE_UTM_ZONE. The public entry walks alternatives and waypoints.
 * Plans descend into legs and regions, and legs into coords, step lat/lons and steps, converting
 * each point-bearing element through the matching overload. One LatLng.Builder is created per call
 * and reused for every point. Running the conversion twice on the same object would treat values
 * that are already projected as degrees and convert them again.
 */
package it.seat.mobile.pg.routing;

import it.seat.android.opengl.map.model.LatLng;
import it.seat.android.opengl.map.model.Utm;
import it.seat.android.opengl.map.utils.ProjectionConversion;
import it.evrelio.core.model.routing.Coord;
import it.evrelio.core.model.routing.CoordConvertible;
import it.evrelio.core.model.routing.RouteLeg;
import it.evrelio.core.model.routing.RoutePlan;
import it.evrelio.core.model.routing.RouteRegion;
import it.evrelio.core.model.routing.RouteRoot;
import it.evrelio.core.model.routing.RouteStep;
import it.evrelio.core.model.routing.WayPoint;
import it.seat.android.opengl.map.SeatMap;

public class RouteRootCoordConverter {

  /**
   * Returns the same object it was given, now mutated. A null root comes back as null, and null
   * lists are skipped.
   */
  public static RouteRoot llToWebMercator(RouteRoot rr) {
    if (rr != null) {
      LatLng.Builder builder = new LatLng.Builder();
      if (rr.getAlternatives() != null) {
        for (RoutePlan p : rr.getAlternatives()) {
          llToWebMercator(p, builder);
        }
      }
      if (rr.getWayPoints() != null) {
        for (WayPoint wp : rr.getWayPoints()) {
          llToWebMercator(wp, builder);
        }
      }
    }
    return rr;
  }

  private static void llToWebMercator(RoutePlan rp, LatLng.Builder builder) {
    if (rp != null) {
      if (rp.getLegs() != null) {
        for (RouteLeg rl : rp.getLegs()) {
          llToWebMercator(rl, builder);
        }
      }
      if (rp.getRegions() != null) {
        for (RouteRegion rr : rp.getRegions()) {
          llToWebMercator(rr, builder);
        }
      }
    }
  }

  private static void llToWebMercator(RouteLeg rl, LatLng.Builder builder) {
    if (rl != null) {
      if (rl.getCoords() != null) {
        for (Coord c : rl.getCoords()) {
          llToWebMercator(c, builder);
        }
      }
      if (rl.getStepLatLons() != null) {
        for (Coord coord : rl.getStepLatLons()) {
          llToWebMercator(coord, builder);
        }
      }
      if (rl.getSteps() != null) {
        for (RouteStep step : rl.getSteps()) {
          llToWebMercator(step, builder);
        }
      }
    }
  }

  /**
   * A region is a bounding box whose min corner (x,y) and max corner (maxX,maxY) are converted as
   * two separate points. Unlike plans and legs, a region is not null-checked here, so the regions
   * list must hold no null entries.
   */
  private static void llToWebMercator(RouteRegion rr, LatLng.Builder builder) {
    // min x y
    builder.latitude(rr.getY());
    builder.longitude(rr.getX());
    Utm utm = ProjectionConversion.LLtoUTM(builder.build(), SeatMap.EUROPE_UTM_ZONE); // fixed UTM zone 32
    rr.setY((float) utm.northing);
    rr.setX((float) utm.easting);
    // max x y
    builder.latitude(rr.getMaxY());
    builder.longitude(rr.getMaxX());
    utm = ProjectionConversion.LLtoUTM(builder.build(), SeatMap.EUROPE_UTM_ZONE); // fixed UTM zone 32
    rr.setMaxY((float) utm.northing);
    rr.setMaxX((float) utm.easting);
  }

  /**
   * Y is read as latitude and X as longitude. Afterwards Y holds northing and X easting, narrowed
   * from double to float.
   */
  private static void llToWebMercator(CoordConvertible cc, LatLng.Builder builder) {
    builder.latitude(cc.getY());
    builder.longitude(cc.getX());
    Utm utm = ProjectionConversion.LLtoUTM(builder.build(), SeatMap.EUROPE_UTM_ZONE); // fixed UTM zone 32
    cc.setY((float) utm.northing);
    cc.setX((float) utm.easting);
  }

}
