/*
 * Retrofit calls for order history, a single order's detail and editing an order's time. Each call
 * takes the Authorization header value from the caller.
 */
package com.zenlenor.mostaza.network.client;

import com.zenlenor.mostaza.dto.TransactionDTO;
import com.google.gson.JsonObject;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface OrdersClient {

    @GET("/v1/orders/history")
    Call<List<TransactionDTO>> getTransactionHistory(@Query("email") String email, @Header("Authorization") String auth);

    @GET("/v1/orders/history/{id}")
    Call<TransactionDTO> getTransactionDetail(@Path("id") String id, @Header("Authorization") String auth);

    /**
     * The order id goes in the query and the changes go in the JSON body. The reply is read as a
     * String by the converter on the Retrofit instance.
     */
    @POST("/v1/order/edit")
    Call<String> postTime(@Body JsonObject jsonObject, @Query("id") String id,  @Header("Authorization") String auth);

}
