/*
 * Retrofit calls for menu item details and pickup times. The two item methods differ only in the
 * typeOfCatalogId fixed in their URLs.
 */
package com.zenlenor.mostaza.network.client;

import com.zenlenor.mostaza.dto.HourDTO;
import com.zenlenor.mostaza.network.response.MenuItemsResponse;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface MenuItemClient {
    /**
     * typeOfCatalogId is hard-coded to 3 here and to 4 in getMenuItems. Retrofit URL-encodes
     * itemId into the path.
     */
    @GET("/v1/items/{itemId}?typeOfCatalogId=3")
    public Call<MenuItemsResponse> getMenuItemsDelivery(@Path("itemId") String itemId);

    @GET("/v1/items/{itemId}?typeOfCatalogId=4")
    public Call<MenuItemsResponse> getMenuItems(@Path("itemId") String itemId);

    /**
     * Both values are strings, so the caller formats localId and the date.
     */
    @GET("/v1/times")
    public Call<List<HourDTO>> getRetirementTime(@Query("localId") String localId, @Query("today") String today);

}
