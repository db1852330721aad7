/*
 * Retrofit calls for authentication. Login and registration send JSON bodies under /app/auth, and
 * Firebase login sends its credential only in the Authorization header. The interface also fetches
 * enabled countries and logs out. Two form-encoded requests to /oauth/token return AccessTokenOur.
 */
package com.zenlenor.mostaza.network.client;

import com.zenlenor.mostaza.dto.CountryDTO;
import com.zenlenor.mostaza.dto.ResponseDTO;
import com.zenlenor.mostaza.network.AccessTokenOur;
import com.google.gson.JsonObject;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;

public interface LoginClient {
    @POST("/app/auth/login")
    Call<ResponseDTO> loginUser(@Body JsonObject body);

    /**
     * There is no body, so the caller passes the complete Authorization header value.
     */
    @POST("/app/auth/login-firebase")
    Call<ResponseDTO> loginFirebaseUser(@Header("Authorization") String accessToken);

    @POST("/app/auth/register")
    Call<ResponseDTO> registerUser(@Body JsonObject jsonObject);

    @GET("/app/countries")
    Call<List<CountryDTO>> getEnabledCountries();

    @GET("/api/oauth/revoke-token")
    Call<ResponseDTO> logOut();

    /**
     * Shares the /oauth/token endpoint with getAccessToken. The caller-supplied grant_type
     * together with refresh_token decides the flow.
     */
    @FormUrlEncoded
    @POST("/oauth/token")
    Call<AccessTokenOur> refreshToken(@Field("refresh_token") String token, @Field("grant_type") String grantType);

    /**
     * Username and password are sent as form fields, and grant_type is not fixed in the
     * annotation, so the caller must pass it.
     */
    @FormUrlEncoded
    @POST("/oauth/token")
    Call<AccessTokenOur> getAccessToken(@Field("username") String username, @Field("password") String password, @Field("grant_type") String grantType);
}
