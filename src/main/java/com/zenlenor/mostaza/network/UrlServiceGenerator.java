package com.zenlenor.mostaza.network;

import android.app.Activity;
import android.app.AlertDialog;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zenlenor.mostaza.util.NetworkUtils;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * ServiceGenerator's set-up on a base URL given by the caller, which the generators read from
 * BaseServiceGenerator on every call, so a country change applies to the next service built.
 */
class UrlServiceGenerator {
    /**
     * BASIC logging records request lines and response codes, not bodies.
     */
    private static final OkHttpClient httpClient = new OkHttpClient.Builder()
            .readTimeout(60, TimeUnit.SECONDS).connectTimeout(60, TimeUnit.SECONDS)
            .addInterceptor(new HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BASIC))
            .build();
    private static final Gson gson = new GsonBuilder()
            .setLenient()
            .create();

    private static AlertDialog alert;

    /**
     * While offline, this shows ServiceGenerator's retry dialog when the activity is alive but
     * still returns the service. "Reintentar" runs func; a caller that passes none only gets the
     * dialog closed.
     */
    static <S> S createService(String baseUrl, Class<S> serviceClass, final Activity activity, final Runnable func) {
        if (!NetworkUtils.checkInternetConnection() && activity != null && !activity.isFinishing()) {
            activity.runOnUiThread(() -> {
                if (alert != null && alert.isShowing()) {
                    return;
                }
                alert = new AlertDialog.Builder(activity)
                        .setTitle("Mostaza")
                        .setMessage("No hay Internet. Por favor, revisá tu conexión.")
                        .setCancelable(false)
                        .setPositiveButton("Reintentar", (dialog, id) -> {
                            dialog.dismiss();
                            if (func != null) {
                                func.run();
                            }
                        })
                        .setNegativeButton("Cerrar app", (dialog, id) -> System.exit(0))
                        .create();
                alert.show();
            });
        }
        return createService(baseUrl, serviceClass);
    }

    static <S> S createService(String baseUrl, Class<S> serviceClass) {
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(httpClient)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build()
                .create(serviceClass);
    }
}
