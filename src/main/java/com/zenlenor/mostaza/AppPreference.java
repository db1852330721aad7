package com.zenlenor.mostaza;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zenlenor.mostaza.dto.PromoDTO;
import com.zenlenor.mostaza.dto.RegionDTO;
import com.zenlenor.mostaza.network.ServiceGenerator;
import com.zenlenor.mostaza.network.client.RegionClient;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * What the promo location service keeps between fixes, in the "MOSTAZA_PREFERENCES" file: the last
 * location, the region the backend puts it in, and the ids of the promos already notified.
 */
public class AppPreference {
    private static final String SHARED_PREFS = "MOSTAZA_PREFERENCES";
    private static final String KEY_LATITUDE = "CURRENT_LATITUDE";
    private static final String KEY_LONGITUDE = "CURRENT_LONGITUDE";
    private static final String KEY_REGION = "CURRENT_REGION";
    private static final String KEY_NOTIFIED_PROMOS = "NOTIFIED_PROMOS";

    private final SharedPreferences preferences;

    public AppPreference(Context context) {
        preferences = context.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);
    }

    public void setCurrentLocation(Location location) {
        preferences.edit()
                .putString(KEY_LATITUDE, String.valueOf(location.getLatitude()))
                .putString(KEY_LONGITUDE, String.valueOf(location.getLongitude()))
                .apply();
    }

    /**
     * Asks the backend for the region of this point and keeps it. The answer carries it as
     * {"region": {"id": 3, ...}}; an answer without a region object, or a failed call, keeps the
     * region stored before.
     */
    public void getRegion(double lat, double lng) {
        ServiceGenerator.createPreferenceService(RegionClient.class).getCurrentRegion(lat, lng)
                .enqueue(new Callback<JsonObject>() {
                    @Override
                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                        JsonObject body = response.body();
                        JsonElement region = body == null ? null : body.get("region");
                        if (region != null && region.isJsonObject()) {
                            preferences.edit().putString(KEY_REGION, region.toString()).apply();
                        }
                    }

                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable t) {
                    }
                });
    }

    /**
     * The region stored by getRegion. Until one has arrived this is a region without an id.
     */
    public RegionDTO getRegionData() {
        String json = preferences.getString(KEY_REGION, null);
        return json == null ? new RegionDTO() : new Gson().fromJson(json, RegionDTO.class);
    }

    /**
     * Remembers the ids of these promos and returns those that were not notified before, in the
     * order given.
     */
    public List<PromoDTO> saveData(List<PromoDTO> promos) {
        Set<String> notified = new HashSet<>(preferences.getStringSet(KEY_NOTIFIED_PROMOS, new HashSet<>()));
        List<PromoDTO> newPromos = new ArrayList<>();
        for (PromoDTO promo : promos) {
            if (notified.add(String.valueOf(promo.getId()))) {
                newPromos.add(promo);
            }
        }
        preferences.edit().putStringSet(KEY_NOTIFIED_PROMOS, notified).apply();
        return newPromos;
    }
}
