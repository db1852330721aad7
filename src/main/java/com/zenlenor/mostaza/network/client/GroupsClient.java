/*
 * Declares Retrofit calls for promos, coupons, QR images, payment tokens, orders and ecommerce
 * coupons. Overloads that take latitude and longitude send the position as query parameters, and
 * their twins hit the same path with no location. Coupon and promo calls take the Authorization
 * header as a finished string, so the caller builds its full value. Slash-prefixed paths resolve
 * against the host root of the Retrofit base URL, so any path segment in that base is dropped.
 */
package com.zenlenor.mostaza.network.client;

import com.zenlenor.mostaza.dto.CuponDTO;
import com.zenlenor.mostaza.dto.EcommerceCouponsDTO;
import com.zenlenor.mostaza.dto.GroupDTO;
import com.zenlenor.mostaza.dto.OrderDTO;
import com.zenlenor.mostaza.dto.OrdersResponseDTO;
import com.zenlenor.mostaza.dto.PromoDTO;
import com.zenlenor.mostaza.dto.PromoHomeDTO;
import com.zenlenor.mostaza.dto.TokenRequestDTO;
import com.zenlenor.mostaza.dto.TokenResponseDTO;
import com.google.gson.JsonObject;

import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface GroupsClient {
	@GET("/app/promos")
	public Call<List<GroupDTO>> listGroups();

	@GET("/app/promos-home")
	public Call<List<PromoHomeDTO>> listGroupsHome(@Query("latitude") double lat, @Query("longitude") double lng);

	@GET("/app/promos-home")
	public Call<List<PromoHomeDTO>> listHomeGroupsOffline();

	@GET("/app/promos")
	public Call<List<GroupDTO>> listGroups(@Query("latitude") double lat, @Query("longitude") double lng);

	@GET("/app/coupons")
	public Call<List<CuponDTO>> getCoupons(@Header("Authorization") String auth);

	/**
	 * The JsonObject body is serialized by the converter configured on the Retrofit instance. The
	 * ecommerce flag is a plain int, so the caller decides which number it sends.
	 */
	@POST("/app/coupons")
	public Call<CuponDTO> postCoupons(@Header("Authorization") String auth, @Body JsonObject jsonObject, @Query("ecommerce") int useCreditCard);

	@GET("/app/coupons")
	public Call<List<GroupDTO>> getPromo(@Body JsonObject code);


	/**
	 * Returns the raw ResponseBody, so the QR payload is read as bytes or a stream and is not
	 * parsed into a DTO. Retrofit URL-encodes qrCode into the path.
	 */
	@GET("/app/coupons/qrcodes/{qrCode}")
	public Call<ResponseBody> getQr(@Header("Authorization") String auth, @Path("qrCode") String qrCode);

	@GET("/app/coupons")
	public Call<List<CuponDTO>> getCoupons(@Header("Authorization") String auth, @Query("latitude") double lat, @Query("longitude") double lng);

	@GET("/app/promos/{promoId}")
	public Call<PromoDTO> getCouponDetail(@Header("Authorization") String auth, @Path("promoId") String promoId);


	@GET("/app/promos/{promoId}")
	public Call<PromoDTO> getCouponDetail(@Header("Authorization") String auth, @Path("promoId") String promoId, @Query("latitude") double lat, @Query("longitude") double lng);

	/**
	 * Call<Void> discards the response body, so the caller can tell whether the delete worked only
	 * from the HTTP status.
	 */
	@POST("/app/coupons/delete")
	Call<Void> deleteCoupon(@Header("Authorization") String auth, @Body JsonObject data);

	/**
	 * Every header, including Accept and Content-Type, is passed explicitly on each call. The path
	 * sits under /api/v2 rather than /app, so its host comes from the base URL of whichever
	 * Retrofit instance builds this interface.
	 */
	@POST("/api/v2/tokens")
	Call<TokenResponseDTO> postPayway(@Header("apikey") String apiKey, @Header("Authorization") String auth, @Header("Accept") String accept, @Header("Content-Type") String contentType, @Body TokenRequestDTO request);
	@POST("/v1/orders")
	Call<OrdersResponseDTO> postOrder(@Body OrderDTO request);

	/**
	 * Both codes travel as query parameters. Retrofit leaves out any one that is null.
	 */
	@GET("/app/coupons/ecommerce")
	public Call<EcommerceCouponsDTO> getEcommerceCoupon(@Header("Authorization") String auth, @Query("storeCode") String storeCode, @Query("couponCode") String couponCode);

}
