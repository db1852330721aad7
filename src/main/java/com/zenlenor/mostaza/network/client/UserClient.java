/*
 * Retrofit calls for user accounts in two styles. The first is form-encoded requests on relative
 * paths such as users/me/ that carry no explicit Authorization header. The second is JSON requests
 * under /app/customers that take the header value from the caller. Null form fields are left out
 * of the body by Retrofit.
 */
package com.zenlenor.mostaza.network.client;

import com.zenlenor.mostaza.dto.ResponseDTO;
import com.zenlenor.mostaza.dto.TokenPasswordRecoveryDTO;
import com.zenlenor.mostaza.dto.UserDTO;
import com.zenlenor.mostaza.network.ChangePasswordRequest;
import com.zenlenor.mostaza.network.PasswordRecoveryRequest;
import com.zenlenor.mostaza.network.UserDataUpdateRequest;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface UserClient
{
	// Login y usuario
	@FormUrlEncoded
	@POST("users/create/")
	public Call<UserDTO> create(@Field("username") String username, @Field("password") String password, 
			@Field("gender") String gender, @Field("birth") String birth);
	
	@GET("users/me/")
	public Call<UserDTO> myUser();

	/**
	 * Only the password, gender and birth fields can be changed here, and a null argument leaves
	 * that field out of the PATCH body.
	 */
	@FormUrlEncoded
	@PATCH("users/me/")
	public Call<UserDTO> update(@Field("password") String password, @Field("gender") String gender,
			@Field("birth") String birth);

	@FormUrlEncoded
	@POST("resetPassword/")
	public Call<ResponseDTO> forgot(@Field("email") String email);

	/**
	 * Sends the login identifiers and profile fields as form data to a relative path. A null
	 * argument is omitted from the body.
	 */
	@FormUrlEncoded
	@POST("login/facebook/")
	Call<ResponseDTO> facebookLogin(@Field("userID") String userID, @Field("userToken") String userToken, @Field("email") String email,
																	@Field("gender") String gender,
																@Field("ageRange") String ageRange, @Field("birth") String birth);

	/**
	 * Sends a JSON body with no Authorization header, unlike the other /app/customers calls.
	 */
	@POST("/app/customers/password-recovery")
	public Call<TokenPasswordRecoveryDTO> recoverPassword(@Body PasswordRecoveryRequest request);

	@GET("/app/customers")
	public Call<UserDTO> getUserData(@Header("Authorization") String token);

	@PATCH("/app/customers")
	public Call<UserDTO> updateUserData(@Header("Authorization") String token, @Body UserDataUpdateRequest user);

	/**
	 * Uses the same /app/customers path as getUserData and updateUserData, so only the HTTP verb
	 * separates read, update and delete.
	 */
	@DELETE("/app/customers")
	public Call<ResponseDTO> deleteUserData(@Header("Authorization") String token);

	/**
	 * Retrofit URL-encodes the token into the path and sends it alongside the Authorization
	 * header. The reply is an unparsed ResponseBody that the caller must read or close.
	 */
	@POST("/app/customers/change-password/{token}")
	public Call<ResponseBody> changePassword(@Header("Authorization") String auth, @Path("token") String token, @Body ChangePasswordRequest request);

}
