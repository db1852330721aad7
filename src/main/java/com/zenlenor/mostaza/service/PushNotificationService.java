package com.zenlenor.mostaza.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.zenlenor.mostaza.R;
import com.zenlenor.mostaza.dto.PushNotificationPayloadDTO;
import com.zenlenor.mostaza.ui.activity.MainActivity;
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
        String promoId = remoteMessage.getData().get("push_notification_promo_id");
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("push_notification_promo_id", promoId);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, Integer.parseInt(promoId), intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        String channelId = getString(R.string.default_notification_channel_id);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, channelId);
        notificationBuilder.setAutoCancel(true)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(payload.getTitle())
                .setContentText(payload.getBody())
                .setDefaults(NotificationCompat.DEFAULT_SOUND | NotificationCompat.DEFAULT_LIGHTS)
                .setContentIntent(pendingIntent);
        NotificationManager manager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(channelId, "Promos",
                    NotificationManager.IMPORTANCE_DEFAULT));
        }
        manager.notify(Integer.parseInt(promoId), notificationBuilder.build());
    }
}
