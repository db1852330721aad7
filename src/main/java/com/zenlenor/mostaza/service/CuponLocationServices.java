/*
 * Runs as background work that gets one location fix, stores it, asks the server for promotions
 * near it and posts a local notification for promotions returned. Control goes from onHandleWork
 * to a SmartLocation one-shot fix, then to locationListener, getPromosByLocation, the Retrofit
 * callback and finally generateLocalPush. AppPreference is the shared store: it records the
 * current location, and the list that saveData returns, not the raw response, is the one that gets
 * notified.
 */
package com.zenlenor.mostaza.service;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Build;
import android.util.Log;

import androidx.core.app.JobIntentService;
import androidx.core.app.NotificationCompat;

import com.zenlenor.mostaza.AppPreference;
import com.zenlenor.mostaza.R;
import com.zenlenor.mostaza.dto.PromoDTO;
import com.zenlenor.mostaza.network.ServiceGenerator;
import com.zenlenor.mostaza.network.client.PromosClient;
import com.zenlenor.mostaza.ui.activity.MainActivity;

import io.nlopez.smartlocation.OnLocationUpdatedListener;
import io.nlopez.smartlocation.SmartLocation;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CuponLocationServices extends JobIntentService {

    /**
     * A null fix is ignored and no request follows. The activity argument is null because the
     * service has no screen of its own.
     */
    OnLocationUpdatedListener locationListener = new OnLocationUpdatedListener() {
        @Override
        public void onLocationUpdated(Location location) {
            if (location != null) {
                AppPreference preference = new AppPreference(getApplicationContext());
                preference.setCurrentLocation(location);
                preference.getRegion(location.getLatitude(), location.getLongitude());
                getPromosByLocation(location.getLatitude(), location.getLongitude(), null);
            }
        }
    };

    @Override
    protected void onHandleWork(Intent intent) {
        // oneFix delivers a single update to locationListener and then stops listening; that
        // update arrives asynchronously, after this method has returned.
        SmartLocation.with(getApplicationContext()).location().oneFix().start(locationListener);
    }

    /**
     * The Runnable given to ServiceGenerator repeats this same request with the same arguments;
     * when it runs is decided inside ServiceGenerator.
     */
    public void getPromosByLocation(final Double latitude, final Double longitude, final Activity activity) {
        PromosClient client = ServiceGenerator.createService(PromosClient.class, activity,
                new Runnable() {
                    @Override
                    public void run() {
                        getPromosByLocation(latitude, longitude, activity);
                    }
                });
        Call<List<PromoDTO>> call = client.listPromos(latitude, longitude);
        call.enqueue(new Callback<List<PromoDTO>>() {
            @Override
            public void onResponse(Call<List<PromoDTO>> call, Response<List<PromoDTO>> response) {
                // Only a non-null, non-empty body goes further; an empty list, an error response
                // or onFailure does nothing more, and stopSelf is reached only inside this branch.
                if (response != null && response.body() != null && response.body().size() > 0) {
                    List<PromoDTO> promotions = response.body();
                    AppPreference preference = new AppPreference(getApplicationContext());
                    List<PromoDTO> promos = preference.saveData(promotions);
                    if (promos != null && !promos.isEmpty()) {
                        for (PromoDTO promo : promos) {
                            Log.d("Cupons", "generate push: " + promo.getId() + "-> " + promo.getName());
                            // A promo with an empty body gets no notification, and one with a body
                            // but an empty title is shown under the app name. Both getters are
                            // dereferenced directly, so neither may return null.
                            if (!promo.getBody().isEmpty()) {
                                if (promo.getTitle().isEmpty()) {
                                    promo.setTitle(getString(R.string.app_name));
                                }
                                generateLocalPush(CuponLocationServices.this, String.valueOf(promo.getId()), promo.getTitle(), promo.getBody());
                            }
                        }
                    }
                    stopSelf();
                }
            }

            @Override
            public void onFailure(Call<List<PromoDTO>> call, Throwable t) {
            }
        });
    }

    static void generateLocalPush(Context context, String promoId, String title, String body) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("push_notification_promo_id", promoId);
        // The promo id serves as both the PendingIntent request code and the notification id:
        // promo 42 gives request code 42 and notification 42. Different promos therefore stay
        // separate, while promo 42 arriving again replaces its earlier notification and, through
        // FLAG_UPDATE_CURRENT, the extras of its existing intent. promoId must parse as an int, or
        // parseInt throws NumberFormatException.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, Integer.parseInt(promoId), intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        String channelId = context.getString(R.string.default_notification_channel_id);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(context, channelId);
        notificationBuilder.setAutoCancel(true)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(title)
                .setContentText(body)
                .setDefaults(NotificationCompat.DEFAULT_SOUND | NotificationCompat.DEFAULT_LIGHTS)
                .setContentIntent(pendingIntent);
        NotificationManager manager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The builder and the channel use the same id. Creating a channel whose id already
            // exists keeps the settings it already has, so this runs on every notification without
            // resetting them.
            NotificationChannel channel = new NotificationChannel(channelId,
                    "Promos",
                    NotificationManager.IMPORTANCE_DEFAULT);
            manager.createNotificationChannel(channel);
        }
        manager.notify(Integer.parseInt(promoId), notificationBuilder.build());
    }
}
