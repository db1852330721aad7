package com.zenlenor.mostaza.service;

import android.location.Location;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.zenlenor.mostaza.dto.PushNotificationPayloadDTO;
import com.zenlenor.mostaza.util.LocationUtils;

/**
 * Shows a push (from the "general" topic) when the user's last known location is within its
 * targeting; tapping it opens the promo named by its push_notification_promo_id.
 */
public class PushNotificationService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        PushNotificationPayloadDTO payload = new PushNotificationPayloadDTO(remoteMessage.getData());
        Location location = LocationUtils.getCurrentLocation(this);
        if (location == null || !payload.isNotificationWithinLocation(location.getLatitude(), location.getLongitude())) {
            return;
        }
        CuponLocationServices.generateLocalPush(this, remoteMessage.getData().get("push_notification_promo_id"),
                payload.getTitle(), payload.getBody());
    }
}
