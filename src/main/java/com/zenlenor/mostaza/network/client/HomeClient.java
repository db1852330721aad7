/*
 * Retrofit calls for home-screen content: a POSTed item list sized by ExpectedSizeRequest, plus
 * GET endpoints for sliders and banners.
 */
package com.zenlenor.mostaza.network.client;

import com.zenlenor.mostaza.dto.BannerHomeDTO;
import com.zenlenor.mostaza.dto.HomeItemDTO;
import com.zenlenor.mostaza.dto.SliderHomeDTO;
import com.zenlenor.mostaza.network.ExpectedSizeRequest;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;

public interface HomeClient
{
	/**
	 * Without a leading slash, this path is appended to the base URL path rather than resolved
	 * from the host root.
	 */
	@POST("home/")
	public Call<List<HomeItemDTO>> list(@Body ExpectedSizeRequest request);

	@GET("/app/sliders-home")
	public Call<List<SliderHomeDTO>> sliders_home();

	@GET("/app/sliders-home/group-by-category")
	public Call<List<BannerHomeDTO>> isMainPromoTrue();

	/**
	 * The filter is fixed in the annotation, so this call always asks for isMain=false and
	 * isMainPromo=true.
	 */
	@GET("/app/sliders-home?isMain=false&isMainPromo=true")
	public Call<List<SliderHomeDTO>> sliders_home_promos();
}
