/*
 * Checks whether a push is meant for the device's location, both by calling
 * isNotificationWithinLocation on payloads built here and by delivering whole pushes and reading
 * which notifications the shadowed NotificationManager kept. A payload may carry a circle
 * (latitude, longitude, radius in km), a WKT polygon under "region", or neither. The tests fix the
 * rules: an untargeted push shows everywhere, a circle wins over a region, a circle includes its
 * edge, a region excludes its boundary, and an unparseable region matches no one.
 */
package com.zenlenor.mostaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;

import com.zenlenor.mostaza.dto.PushNotificationPayloadDTO;

import org.junit.Test;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

/** Whether a push's targeting (a circle, a WKT region, or none) takes in the user's location. */
public class PushTargetingTest extends AppTest {
    /**
     * Central point for the circle cases; the device positions used below lie about 0.7 km south
     * and 1.7 km west of it.
     */
    private static final double OBELISCO_LAT = -34.6037, OBELISCO_LNG = -58.3816;
    /**
     * Earth radius 6371 km times one degree in radians gives about 111.19 km per degree of
     * latitude, so 10 km north is about 0.0899 degrees.
     */
    private static final double KM_PER_DEGREE_OF_LATITUDE = 6371 * Math.PI / 180;
    /** Around central Buenos Aires, longitude first as WKT has it. */
    private static final String CABA = "POLYGON((-58.53 -34.70, -58.33 -34.70, -58.33 -34.53, -58.53 -34.53, -58.53 -34.70))";

    /**
     * Keys and values alternate, so an odd number of arguments reads past the end and throws; a
     * "title" passed here replaces the default.
     */
    private static PushNotificationPayloadDTO push(String... keysAndValues) {
        Map<String, String> data = new HashMap<>();
        data.put("title", "Promo");
        for (int i = 0; i < keysAndValues.length; i += 2) {
            data.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return new PushNotificationPayloadDTO(data);
    }

    /**
     * A circle of the given radius around the central point, with no region.
     */
    private static PushNotificationPayloadDTO circle(int radiusKm) {
        return push("latitude", String.valueOf(OBELISCO_LAT), "longitude", String.valueOf(OBELISCO_LNG),
                "radius", String.valueOf(radiusKm));
    }

    @Test
    public void withACircleAndARegionTheCircleDecides() {
        // The device is inside CABA, but the circle is about 5 km around a point in Córdoba, so
        // false shows the circle is checked and the region ignored.
        assertFalse(push("region", CABA, "latitude", "-31.42", "longitude", "-64.19", "radius", "5")
                .isNotificationWithinLocation(-34.61, -58.40));
    }

    @Test
    public void pushesReachTheAppAndShowOnlyWhereTargeted() {
        // The device sits about 1.9 km from the central point and inside CABA, so only the Córdoba
        // circle and the Córdoba polygon leave it out.
        deviceAt(-34.61, -58.40);
        deliverPush("title", "Para todos", "body", "Promo", "push_notification_promo_id", "1");
        deliverPush("title", "Cerca del Obelisco", "body", "Promo", "push_notification_promo_id", "2",
                "latitude", String.valueOf(OBELISCO_LAT), "longitude", String.valueOf(OBELISCO_LNG), "radius", "10");
        deliverPush("title", "En Córdoba", "body", "Promo", "push_notification_promo_id", "3",
                "latitude", "-31.42", "longitude", "-64.19", "radius", "10");
        deliverPush("title", "En CABA", "body", "Promo", "push_notification_promo_id", "4", "region", CABA);
        deliverPush("title", "Fuera de CABA", "body", "Promo", "push_notification_promo_id", "5",
                "region", "POLYGON((-64.3 -31.5, -64.1 -31.5, -64.1 -31.3, -64.3 -31.3, -64.3 -31.5))");
        // Titles are gathered into a set, so order does not matter and a duplicated notification
        // would not show.
        Set<String> shown = shadowOf(context.getSystemService(NotificationManager.class)).getAllNotifications().stream()
                .map(n -> n.extras.getString(Notification.EXTRA_TITLE)).collect(Collectors.toSet());
        assertEquals(Set.of("Para todos", "Cerca del Obelisco", "En CABA"), shown);
    }

    @Test
    public void theRadiusIsInKilometresAndTakesInItsEdge() {
        // 9.999 km is about 0.08993 degrees north, just inside; the next line's 10.001 km is just
        // outside, so the boundary at exactly 10 km counts as inside.
        assertTrue(circle(10).isNotificationWithinLocation(OBELISCO_LAT + 9.999 / KM_PER_DEGREE_OF_LATITUDE, OBELISCO_LNG));
        assertFalse(circle(10).isNotificationWithinLocation(OBELISCO_LAT + 10.001 / KM_PER_DEGREE_OF_LATITUDE, OBELISCO_LNG));
    }

    @Test
    public void theRegionLeavesOutItsBoundary() {
        // -58.5299 lies a hair east of the west edge at -58.53; the next two points sit exactly on
        // the west edge and on the south edge, and both are refused.
        assertTrue(push("region", CABA).isNotificationWithinLocation(-34.60, -58.5299));
        assertFalse(push("region", CABA).isNotificationWithinLocation(-34.60, -58.53));
        assertFalse(push("region", CABA).isNotificationWithinLocation(-34.70, -58.40));
    }

    @Test
    public void aMistypedRegionReachesNobody() {
        // The ring is cut off after two points and never closed; the test passes only if this
        // yields false rather than throwing.
        assertFalse(push("region", "POLYGON((-58.53 -34.70, -58.33 -34.70").isNotificationWithinLocation(-34.61, -58.40));
    }
}
