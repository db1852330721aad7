/*
 * Retrofit calls on relative paths for promo lists: all promos, optionally filtered by position,
 * QR promos, and featured promos by region.
 */
package com.zenlenor.mostaza.network.client;

import com.zenlenor.mostaza.dto.PromoDTO;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface PromosClient
{
	@GET("promos/")
	public Call<List<PromoDTO>> listPromos();

	/**
	 * The parameters are boxed Doubles. Passing null drops them from the query, so the request
	 * then equals listPromos().
	 */
	@GET("promos/")
	public Call<List<PromoDTO>> listPromos(@Query("latitude") Double latitude, @Query("longitude") Double longitude);

	@GET("promosqr/")
	public Call<List<PromoDTO>> listPromosQR();

	@GET("featuredpromos/")
	public Call<List<PromoDTO>> listFeaturedPromos(@Query("region") Integer region);
}
