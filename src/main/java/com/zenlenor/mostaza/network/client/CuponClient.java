/*
 * Retrofit interface for the coupon endpoints. Each method returns an unexecuted Call that the
 * caller must enqueue or execute. Create and remove send form-encoded bodies, while listing sends
 * the region as a query parameter, which Retrofit drops when it is null.
 */
package com.zenlenor.mostaza.network.client;

import com.zenlenor.mostaza.dto.CuponDTO;
import com.zenlenor.mostaza.dto.ResponseDTO;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface CuponClient
{
	// Listo cupones
	@GET("/coupons/")
	public Call<List<CuponDTO>> listCoupons(@Query("region") Integer region);

	// Agrego cupon
	@FormUrlEncoded
	@POST("/coupons/create/")
	public Call<CuponDTO> getCoupon(@Field("promoCode") String code, @Field("region") Integer region);

	/**
	 * Posts to the same create endpoint as getCoupon but sends only the promoCode field, with no
	 * region.
	 */
	@FormUrlEncoded
	@POST("/coupons/create/")
	public Call<CuponDTO> getImageQR(@Field("promoCode") String code);

	@FormUrlEncoded
	@POST("/coupons/remove/")
	public Call<ResponseDTO> removeCoupon(@Field("promoCode") String code);
}
