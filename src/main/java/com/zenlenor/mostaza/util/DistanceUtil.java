package com.zenlenor.mostaza.util;

public class DistanceUtil {
    private static final double EARTH_RADIUS_KM = 6371.0;

    /**
     * Distance in km between two points (haversine), with the difference of their elevations in
     * metres taken into account; pass 0.0 for both to ignore it.
     */
    public static double distance(double lat1, double lat2, double lon1, double lon2, double el1, double el2) {
        double latDistance = Math.toRadians(lat2 - lat1);
        double lonDistance = Math.toRadians(lon2 - lon1);
        double a = Math.sin(latDistance / 2) * Math.sin(latDistance / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2))
                * Math.sin(lonDistance / 2) * Math.sin(lonDistance / 2);
        double distance = EARTH_RADIUS_KM * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
        double height = (el1 - el2) / 1000.0;
        return Math.sqrt(distance * distance + height * height);
    }
}
