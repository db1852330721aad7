/*
 * Retrofit calls that POST an ExpectedSizeRequest to list menu types and, for each menuTypeId,
 * their items. Both paths are relative to the base URL path.
 */
package com.zenlenor.mostaza.network.client;

import com.zenlenor.mostaza.dto.MenuItemsDTO;
import com.zenlenor.mostaza.dto.MenuTypeDTO;
import com.zenlenor.mostaza.network.ExpectedSizeRequest;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface MenuTypeClient
{
	/**
	 * POST lets the ExpectedSizeRequest travel as a body, which Retrofit does not allow on a GET.
	 */
	@POST("menutypes/{menuTypeId}")
	public Call<List<MenuItemsDTO>> listItems(@Path("menuTypeId") String menuTypeId, @Body ExpectedSizeRequest request);

	@POST("menutypes/")
	public Call<List<MenuTypeDTO>> list(@Body ExpectedSizeRequest request);
}
