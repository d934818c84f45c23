/*
 * Converts between latitude/longitude in degrees and spherical Mercator coordinates in meters,
 * stored in the Utm model's easting and northing fields. The two methods are inverses: LLtoUTM
 * scales radians by the half-equator length, and UTMtoLL divides by it before undoing the
 * logarithm.
 */
package it.seat.android.opengl.map.utils;

import it.seat.android.opengl.map.model.LatLng;
import it.seat.android.opengl.map.model.Utm;

public class ProjectionConversion {

	public static final double METERS_PER_MILE = 1609.344;
	public static final double deg2rad = Math.PI / 180.0;
	public static final double rad2deg = 180.0 / Math.PI;
	private static final double semiMajorAxis = 6378137.0; // meters
	private static final double eccentricity = 0.081819;
	private static final double eccSquared = 0.00669438;
	private static final double eccPrimeSquared = 0.006739496752268451;
	private static final double epow2 = 0.006694348761;
	private static final double eccSquaredPow2 = 4.48147235844e-05;
	private static final double eccSquaredPow3 = 3.0000678926893566e-07;
	private static final double utmScaleFactor = 0.9996;
	private static final double PI = 3.141592653589793;

	// Useful variables:
	private static final double footprintE1 = (1.0 - Math.sqrt(1.0 - epow2)) / (1.0 + Math.sqrt(1.0 - epow2));
	private static final double footprintJ1 = (1.5 * footprintE1 - 0.84375 * Math.pow(footprintE1, 3.0));
	private static final double footprintJ2 = (1.3125 * footprintE1 * footprintE1 - 1.71875 * Math.pow(footprintE1, 4.0));
	private static final double footprintJ3 = (1.572917 * Math.pow(footprintE1, 3.0));
	private static final double footprintJ4 = (2.142578125 * Math.pow(footprintE1, 4.0));

	private static final double mu_divider = semiMajorAxis * (0.99832641280975 - 3.0 / 64.0 * Math.pow(eccentricity, 4.0) - 5.0 / 256.0 * Math.pow(eccentricity, 6.0));

	// Inverse spherical Mercator projection; 20037508.342789244 is half the projected equator length in meters
	public static LatLng UTMtoLL(Utm pointUtm) {
		double northing = pointUtm.northing / 20037508.342789244;
		double longitude = pointUtm.easting / 20037508.342789244 * PI;
		// Taking atan(exp(y)), subtracting PI/4 and doubling undoes the log-tan of LLtoUTM;
		// northing 0 gives atan(1) = PI/4, hence latitude 0.
		double latitude = (Math.atan(Math.exp(PI * northing)) - PI / 4.0) * 2.0;
        return new LatLng.Builder().latitude(rad2deg * latitude).longitude(rad2deg * longitude).build();
    }
    
	// Spherical Mercator projection; the zone is not used
	public static Utm LLtoUTM(LatLng pointLL, int zone) {
		// Example: longitude 180 gives 180·deg2rad/PI = 1, then easting 20037508.342789244 after
		// scaling; latitude 0 gives log(tan(PI/4)) = 0, so northing 0.
		double x = pointLL.longitude * deg2rad / PI;
		// Near ±90 degrees the tangent grows without bound, so polar latitudes give northings far
		// outside ±20037508.342789244.
		double y = Math.log(Math.tan(PI / 4.0 + pointLL.latitude * deg2rad / 2.0)) / PI;
		x *= 20037508.342789244;
		y *= 20037508.342789244;
        return new Utm.Builder().easting(x).northing(y).build();
    }

}
