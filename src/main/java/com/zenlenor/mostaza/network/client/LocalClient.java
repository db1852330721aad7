/*
 * Retrofit calls for stores, provinces and cities. Cities are fetched by province id and locations
 * by city id, which allows a province, city, location drill-down. The listLocations overload adds
 * lat and lng as query parameters.
 */
package com.zenlenor.mostaza.network.client;

import com.zenlenor.mostaza.dto.CityDTO;
import com.zenlenor.mostaza.dto.LocalDTO;
import com.zenlenor.mostaza.dto.ProvinciaDTO;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface LocalClient {
    @GET("/v1/locals/")
    Call<List<LocalDTO>> listLocations();

    /**
     * Relative paths like this one are resolved against the base URL path, unlike the
     * slash-prefixed /v1/locals/.
     */
    @GET("locations/{cityId}")
    Call<List<LocalDTO>> listLocationsByCity(@Path("cityId") Long cityId);

    @GET("provinces/")
    Call<List<ProvinciaDTO>> listProvinces();

    @GET("cities/{provinceId}")
    Call<List<CityDTO>> listCities(@Path("provinceId") Long provinceId);

    @GET("/v1/locals/")
    Call<List<LocalDTO>> listLocations(@Query("lat") double lat, @Query("lng") double lng);
}
