/*
 * Turns a string map into a push notification and decides whether a user's latitude and longitude
 * fall inside its target area. The constructor parses the fields that the location tests later
 * read. The public test chooses between a kilometre radius around a centre point, a WKT region, or
 * no restriction at all.
 */
package com.zenlenor.mostaza.dto;

import java.util.Map;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.GeometryFactory;
import org.locationtech.jts.geom.Point;
import org.locationtech.jts.io.WKTReader;

public class PushNotificationPayloadDTO {
    private static final double EARTH_RADIUS_KM = 6371;
    private String title;
    private String body;
    private String image;
    private Integer radius;
    private Double latitude;
    private Double longitude;
    private String region;

    public PushNotificationPayloadDTO(Map<String, String> data) {
        for (Map.Entry<String, String> entry : data.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();

            // Unknown keys are skipped. A radius, latitude or longitude value that is null or not
            // a valid number throws, so one bad entry stops construction.
            switch (key) {
                case "title":
                    title = value;
                    break;
                case "body":
                    body = value;
                    break;
                case "image":
                    image = value;
                    break;
                case "radius":
                    radius = Integer.valueOf(value);
                    break;
                case "latitude":
                    latitude = Double.valueOf(value);
                    break;
                case "longitude":
                    longitude = Double.valueOf(value);
                    break;
                case "region":
                    region = value;
                    break;
            }
        }
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public Integer getRadius() {
        return radius;
    }

    public void setRadius(Integer radius) {
        this.radius = radius;
    }

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    /**
     * Haversine distance in kilometres from the stored centre to (lat2, lon2), with both points in
     * degrees. It unboxes latitude and longitude, so it runs only after they have been checked for
     * null. Example: a centre at (0, 0) and a point at (1, 0) give dLat ≈ 0.017453 rad, a ≈
     * 7.615e-5, c ≈ 0.017453 and a distance of about 111.2 km.
     */
    private double distance(double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - this.latitude);
        double dLon = Math.toRadians(lon2 - this.longitude);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(this.latitude)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
        return EARTH_RADIUS_KM * c;
    }

    private boolean isLocationWithinRadius(double userLatitude, double userLongitude) {
        double distance = distance(userLatitude, userLongitude);
        // A point exactly on the circle counts as inside. With the 111.2 km example above, a
        // radius of 111 excludes the point and a radius of 112 includes it.
        return distance <= this.radius;
    }

    private boolean isLocationWithinRegion(double userLatitude, double userLongitude) {
        try {
            // The WKT text is parsed again on each call. The JTS Coordinate takes x then y, so
            // longitude is passed first, and the region's coordinates must use the same axis
            // order.
            WKTReader reader = new WKTReader();
            Geometry regionGeometry = reader.read(this.region);
            GeometryFactory geometryFactory = new GeometryFactory();
            Point userLocation = geometryFactory.createPoint(new Coordinate(userLongitude, userLatitude));
            return regionGeometry.contains(userLocation);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public boolean isNotificationWithinLocation(double userLatitude, double userLongitude) {
        // Circle mode wins whenever latitude, longitude and radius are all present, even if a
        // region is also set. If only some of the three are present and region is null, the method
        // returns true, just as it does when no targeting is given.
        if (this.latitude != null && this.longitude != null && this.radius != null) {
            return this.isLocationWithinRadius(userLatitude, userLongitude);
        } else if (this.region != null) {
            return this.isLocationWithinRegion(userLatitude, userLongitude);
        }

        return true;
    }
}
