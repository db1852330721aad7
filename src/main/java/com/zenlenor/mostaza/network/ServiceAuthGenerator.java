/*
 * Builds Retrofit services for the admin API along two paths that share static OkHttp and Retrofit
 * builders. With a non-empty username and password, requests carry an HTTP Basic header through
 * AuthenticationInterceptor and have no authenticator. Otherwise the client from getOkHttpClient
 * adds a Bearer header from stored tokens and retries through RetryInterceptor. On a 401 it
 * refreshes the token once through a Basic-path LoginClient, saving the new tokens or clearing
 * them with logOut. Each path rewrites the shared builders, so settings such as timeouts on a new
 * client depend on which path ran before, while services already created keep their own client.
 */
package com.zenlenor.mostaza.network;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.zenlenor.mostaza.MostazaApplication;
import com.zenlenor.mostaza.network.client.LoginClient;
import com.zenlenor.mostaza.ui.fragment.CreatePasswordFragment;
import com.zenlenor.mostaza.util.NetworkUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Authenticator;
import okhttp3.Credentials;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Route;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ServiceAuthGenerator extends BaseServiceGenerator {
    /**
     * Starts with 60-second timeouts, but getOkHttpClient replaces it with a builder that has
     * none, and the Basic path later builds from whichever builder is current.
     */
    private static OkHttpClient.Builder httpClientBuilder =  new OkHttpClient.Builder().
            readTimeout(60, TimeUnit.SECONDS).connectTimeout(60, TimeUnit.SECONDS);
    private static OkHttpClient okHttpClient = new OkHttpClient.Builder().
            readTimeout(60, TimeUnit.SECONDS).connectTimeout(60, TimeUnit.SECONDS).build();

    /**
     * setLenient lets Gson accept JSON that strict parsing rejects, such as unquoted names or
     * single-quoted strings.
     */
    private static Gson gson = new GsonBuilder()
            .setLenient()
            .create();
    private static Retrofit.Builder builder =
            new Retrofit.Builder()
                    .baseUrl("https://admin.shop.example/api/")
                    .client(okHttpClient)
                    .addConverterFactory(GsonConverterFactory.create(gson));

    private static Retrofit retrofit = builder.build();

    public static <S> S createAuthService(Class<S> serviceClass, String username, String password,Context context, Runnable func) {
        // Both must be non-empty for the Basic path; a username with an empty password goes to the
        // Bearer path, where context and func are used for the no-Internet dialog.
        if (!TextUtils.isEmpty(username)
                && !TextUtils.isEmpty(password)) {
            String authToken = Credentials.basic(username, password);
            return createAuthService(serviceClass, authToken);
        }else{
            return createAuthService(serviceClass, context,func);
        }
    }
    /**
     * Holds the last no-Internet dialog so a second one is not shown while it is still showing.
     */
    private static AlertDialog alert;
    public static synchronized <S> S createAuthService(Class<S> serviceClass, Context context, final Runnable func) {

        // The dialog only informs the user; the method goes on and returns a service even with no
        // connection.
        if(!NetworkUtils.checkInternetConnection()) {
            if(alert==null || !alert.isShowing()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle("Mostaza");
                builder.setMessage("No hay Internet. Por favor, revisá tu conexión.")
                        .setCancelable(false)

                        .setPositiveButton("Reintentar", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                                // Connectivity is checked again only if func calls back into this
                                // method.
                                func.run();
                            }
                        })
                        .setNegativeButton("Cerrar app", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                System.exit(0);
                            }
                        });
                alert = builder.create();
                alert.show();
            }
        }

        if (httpClientBuilder == null) {
            httpClientBuilder = new OkHttpClient.Builder().
                    readTimeout(60, TimeUnit.SECONDS).connectTimeout(60, TimeUnit.SECONDS);
        }
        if (okHttpClient == null) {
            okHttpClient = new OkHttpClient.Builder().
                    readTimeout(60, TimeUnit.SECONDS).connectTimeout(60, TimeUnit.SECONDS).build();
        }
        if (gson == null){
            gson = new GsonBuilder()
                    .setLenient()
                    .create();
        }
        if(builder ==null) {
            builder =
                    new Retrofit.Builder()
                            .baseUrl("https://admin.shop.example/api/")
                            .client(okHttpClient)
                            .addConverterFactory(GsonConverterFactory.create(gson));
        }

        // Attaching the new client to the shared Retrofit.Builder leaves it there for later
        // builds; the tokens it uses are read by getOkHttpClient at this moment.
        return builder.client(getOkHttpClient()).build().create(serviceClass);
    }

    /**
     * Counts this response plus its chain of prior responses: a first 401 gives 1, and a 401 on
     * the request the authenticator already retried gives 2.
     */
    private static int responseCount(Response response) {
        int result = 1;
        while ((response = response.priorResponse()) != null) {
            result++;
        }
        return result;
    }

    public static synchronized OkHttpClient getOkHttpClient(){
        try {
            // A fresh builder on each call carries no timeouts, so this client uses OkHttp's
            // defaults instead of 60 seconds, and it replaces the shared field that the Basic path
            // reuses.
            httpClientBuilder = new OkHttpClient.Builder();
            final SharedPreferences sharedPref = MostazaApplication.getInstance().getSharedPreferences("MOSTAZA_PREFERENCES", Context.MODE_PRIVATE);
            final String tokenType = "Bearer";
            // The access token comes from "token" in "login_credentials" and the refresh token
            // from "MOSTAZA_PREFERENCES"; both are read once here and captured, so this client
            // keeps them even after a refresh stores new ones.
            final String accessToken = MostazaApplication.getInstance().getSharedPreferences("login_credentials", Context.MODE_PRIVATE).getString("token", "");
            final String refreshToken = sharedPref.getString("USER_REFRESH_TOKEN", "");

            // With no stored access token, no Authorization header is added, and a 401 goes
            // straight to the authenticator.
            if (!accessToken.equals("")) {
                // Added before RetryInterceptor, so it runs first and wraps it: the header is set
                // once, every retry carries it, and the empty-body check sees only the final
                // response.
                httpClientBuilder.addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        Request original = chain.request();

                        // Request customization: add request headers
                        Request.Builder requestBuilder = original.newBuilder()
                                .header("Authorization", tokenType + " " + accessToken)
                                .method(original.method(), original.body());

                        Request request = requestBuilder.build();

                        Response response = null;
                        try {
                            response = chain.proceed(request);

                            //Try to check if the body is not empty, if body is empty can generate an exception
                            String json = response.peekBody(Long.MAX_VALUE).string();
                            if (json.length() == 0) {
                                throw new IOException("Server error code:");
                            }
                        } catch (Exception exception) {
                            //Throw internal exception
                            throw new IOException("Server error code:");
                        } catch (Error error) {
                            //Throw a internal error
                            throw new IOException("Server error code:");
                        }
                        if (response == null) {
                            throw new IOException("Server error code:");
                        }

                        // Do not modify the response. Message will be processed by client.
                        return response;
                    }
                });
            }
            httpClientBuilder.addInterceptor(new RetryInterceptor());
            // OkHttp calls this on a 401 response; returning a request re-sends it, and returning
            // null hands the 401 to the caller.
            httpClientBuilder.authenticator(new Authenticator() {
                @Override
                public Request authenticate(Route route, Response response) throws IOException {

                    // A request already retried once with a refreshed token goes back to the caller.
                    if (responseCount(response) >= 2) {
                        return null;
                    }
                    // Refresh your access_token using a synchronous api request
                    if (refreshToken == null || refreshToken.equals("")) {
                        logOut();
                        return null;
                    } else {
                        // The refresh runs synchronously on the failing call's thread through the
                        // Basic path, which never touches context or func, so null is fine there;
                        // that path also rewrites the shared httpClientBuilder.
                        Call<AccessTokenOur> refreshAccessTokenCall = createAuthService(LoginClient.class, "YOUR_CLIENT_ID", "YOUR_CLIENT_SECRET", null, null).refreshToken(refreshToken, "refresh_token");
                        try {
                            retrofit2.Response<AccessTokenOur> refreshResponse = refreshAccessTokenCall.execute();
                            if (refreshResponse.code() == 200) {
                                AccessTokenOur newAT = refreshResponse.body();
                                SharedPreferences.Editor editor = sharedPref.edit();
                                editor.putString("USER_ACCESS_TOKEN", newAT.getAccess_token());
                                editor.putString("USER_REFRESH_TOKEN", newAT.getRefresh_token());
                                editor.putString("USER_TOKEN_TYPE", newAT.getToken_type());
                                editor.apply();
                                // Copying the access token to "token" in "login_credentials", the
                                // key getOkHttpClient reads, makes clients built later send the
                                // new token.
                                MostazaApplication.getInstance().getSharedPreferences("login_credentials", Context.MODE_PRIVATE).edit().putString("token", newAT.getAccess_token()).apply();
                                // Re-sends the failed request with "<token_type> <access_token>"
                                // as its header, e.g. "Bearer abc".
                                return response.request().newBuilder()
                                        .header("Authorization", newAT.getToken_type() + " " + newAT.getAccess_token())
                                        .build();
                            } else {
                                //Refresh failed, the user has to authenticate again, clear stored tokens
                                logOut();
                                return null;
                            }
                        } catch (IOException e) {
                            // A network failure or Error during refresh is handled like a rejected
                            // refresh: tokens are cleared and the 401 goes to the caller.
                            logOut();
                            return null;
                        } catch (Error e) {
                            logOut();
                            return null;
                        }
                    }
                }
            });

            return httpClientBuilder.build();
        }catch(Exception exception){
            // If building the client throws, the stored login is cleared and null is returned.
            logOut();
            return null;
        }catch(Error e){
            logOut();
            return null;
        }
    }
    /**
     * Empties both tokens and the logged flag but keeps USER_TOKEN_TYPE.
     */
    private static void logOut() {
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so a read right after sees the emptied values.
        SharedPreferences.Editor editor = MostazaApplication.getInstance().getSharedPreferences("MOSTAZA_PREFERENCES", Context.MODE_PRIVATE).edit();
        editor.putBoolean("USER_LOGGED", false);
        editor.putString("USER_ACCESS_TOKEN", "");
        editor.putString("USER_REFRESH_TOKEN", "");
        editor.apply();
        MostazaApplication.getInstance().getSharedPreferences("login_credentials", Context.MODE_PRIVATE).edit().putString("token", "").apply();
    }

    /**
     * Builds a service whose only interceptor adds the given Authorization value; it returns null
     * instead of throwing on any failure.
     */
    private static synchronized <S> S createAuthService(Class<S> serviceClass, String authToken) {

        if (httpClientBuilder == null) {
            httpClientBuilder = new OkHttpClient.Builder().
                    readTimeout(60, TimeUnit.SECONDS).connectTimeout(60, TimeUnit.SECONDS);
        }
        if (okHttpClient == null) {
            okHttpClient = new OkHttpClient.Builder().
                    readTimeout(60, TimeUnit.SECONDS).connectTimeout(60, TimeUnit.SECONDS).build();
        }
        if (gson == null){
            gson = new GsonBuilder()
                    .setLenient()
                    .create();
        }

        if (builder == null) {
            builder =
                    new Retrofit.Builder()
                            .baseUrl("https://admin.shop.example/api/")
                            .client(okHttpClient)
                            .addConverterFactory(GsonConverterFactory.create(gson));
        }

        if (retrofit == null){
            retrofit = builder.build();
        }

        try {
            // Credentials.basic always yields a string starting with "Basic ", so on the path from
            // the public overload this branch always runs.
            if (!TextUtils.isEmpty(authToken)) {
                AuthenticationInterceptor interceptor =
                        new AuthenticationInterceptor(authToken);

                // This clears interceptors and detaches any authenticator left on the builder by
                // getOkHttpClient.
                httpClientBuilder.interceptors().clear();
                httpClientBuilder.authenticator(Authenticator.NONE);
                // With only this interceptor, the client has no RetryInterceptor and no token
                // refresh, and keeps whatever timeouts httpClientBuilder holds: 60 seconds at
                // first, OkHttp's defaults once getOkHttpClient has run.
                httpClientBuilder.addInterceptor(interceptor);

                builder.client(httpClientBuilder.build());
                // Stores the rebuilt Retrofit in the shared field as well as returning a service
                // from it.
                retrofit = builder.build();

            }

            return retrofit.create(serviceClass);
        }catch ( Exception | Error exception){
            return null;
        }
    }

    // Only makes sure the shared clients and builder exist; always returns null
    public static LoginClient createRegisterPost(Class<LoginClient> serviceClass, CreatePasswordFragment createPasswordFragment, Runnable func) {

        if (httpClientBuilder == null) {
            httpClientBuilder = new OkHttpClient.Builder().
                    readTimeout(60, TimeUnit.SECONDS).connectTimeout(60, TimeUnit.SECONDS);
        }
        if (okHttpClient == null) {
            okHttpClient = new OkHttpClient.Builder().
                    readTimeout(60, TimeUnit.SECONDS).connectTimeout(60, TimeUnit.SECONDS).build();
        }
        if (gson == null){
            gson = new GsonBuilder()
                    .setLenient()
                    .create();
        }
        // Only a builder created here uses getBaseAdminUrl(); the static one keeps the fixed admin
        // URL.
        if(builder ==null) {
            builder =
                    new Retrofit.Builder()
                            .baseUrl(getBaseAdminUrl())
                            .client(okHttpClient)
                            .addConverterFactory(GsonConverterFactory.create(gson));
        }
        return null;
    }
}
