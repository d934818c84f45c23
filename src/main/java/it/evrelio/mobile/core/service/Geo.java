package it.evrelio.mobile.core.service;

/**
 * Distances on the earth's surface.
 */
public final class Geo {

	private static final double EARTH_RADIUS_METRES = 6371000d;

	private Geo() {
	}

	/**
	 * Great-circle distance in metres between two points given in degrees.
	 */
	public static int getDistance(Float lon1, Float lat1, Float lon2, Float lat2) {
		// Haversine formula on a sphere. The Float arguments are unboxed, so a null coordinate
		// throws.
		double phi1 = Math.toRadians(lat1), phi2 = Math.toRadians(lat2);
		double dPhi = phi2 - phi1, dLambda = Math.toRadians(lon2 - lon1);
		double a = Math.sin(dPhi / 2) * Math.sin(dPhi / 2)
				+ Math.cos(phi1) * Math.cos(phi2) * Math.sin(dLambda / 2) * Math.sin(dLambda / 2);
		// Rounded to whole metres. For example, one degree of latitude gives 2π·6371000/360 ≈
		// 111195.
		return (int) Math.round(2 * EARTH_RADIUS_METRES * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a)));
	}
}
