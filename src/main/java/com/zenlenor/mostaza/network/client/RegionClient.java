/*
 * Calls /app/promos with coordinates but keeps the reply as a raw JsonObject, leaving the caller
 * to pick fields out of it.
 */
package com.zenlenor.mostaza.network.client;

import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface RegionClient {
    @GET("/app/promos")
    public Call<JsonObject> getCurrentRegion(@Query("latitude") Double latitude, @Query("longitude") Double longitude);
}
