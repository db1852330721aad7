/*
 * Builds Retrofit services for the admin API with no authentication, using a lenient Gson and a
 * shared OkHttp builder whose clients log each call at BASIC level. When offline, createService
 * first shows a no-Internet dialog on the activity's UI thread. It then always builds a fresh
 * client and Retrofit and stores them in the shared fields. createPreferenceService skips the
 * check and reuses the Retrofit stored last.
 */
package com.zenlenor.mostaza.network;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import com.zenlenor.mostaza.util.NetworkUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ServiceGenerator {
    /**
     * BASIC logging writes the request and response lines only, not headers or bodies.
     */
    private static OkHttpClient.Builder httpClientBuilder = new OkHttpClient.Builder().
            readTimeout(60, TimeUnit.SECONDS).connectTimeout(60, TimeUnit.SECONDS)
            .addInterceptor(new HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BASIC));
    private static Gson gson = new GsonBuilder()
            .setLenient()
            .create();

    private static Retrofit.Builder builder =
            new Retrofit.Builder()
                    .baseUrl("https://admin.shop.example/api/")
                    .client(httpClientBuilder.build())
                    .addConverterFactory(GsonConverterFactory.create(gson));

    private static Retrofit retrofit = builder.build();

    /**
     * Holds the dialog now on screen so overlapping calls show one at a time; it is reset to null
     * when that dialog's window detaches.
     */
    private static AlertDialog alert;
    public static <S> S createService(Class<S> serviceClass, final Activity activity, final Runnable func) {
        if(!NetworkUtils.checkInternetConnection()) {
            // No dialog is shown for a null or finishing activity, but the service is still
            // returned.
            if(activity!=null && !activity.isFinishing()) {
                // Posting to the UI thread lets createService be called from any thread; the alert
                // check below then runs on the UI thread, so queued runnables cannot both show a
                // dialog.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(alert!=null && alert.isShowing()){
                            return;
                        }
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        builder.setTitle("Mostaza");
                        builder.setMessage("No hay Internet. Por favor, revisá tu conexión.")
                                .setCancelable(false)

                                .setPositiveButton("Reintentar", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.dismiss();
                                        // Connectivity is checked again only if func calls
                                        // createService again.
                                        func.run();
                                    }
                                })
                                .setNegativeButton("Cerrar app", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {

                                        System.exit(0);
                                    }
                                });
                        final AlertDialog shown = builder.create();
                        alert = shown;
                        alert.show();
                        // The detach listener clears alert once the dialog's window goes away,
                        // however it was closed.
                        shown.getWindow().getDecorView().addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                            @Override
                            public void onViewAttachedToWindow(View v) {
                            }

                            @Override
                            public void onViewDetachedFromWindow(View v) {
                                // Comparing with shown keeps an older dialog that detaches late
                                // from clearing the reference to a newer one.
                                if (alert == shown) {
                                    alert = null;
                                }
                            }
                        });
                    }
                });
            }
        }

        new HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BODY);

        // The RetryInterceptor fallback is used only if the builder field is null; the static
        // builder has just the logging interceptor.
        if (httpClientBuilder == null) {
            httpClientBuilder = new OkHttpClient.Builder().
                    readTimeout(60, TimeUnit.SECONDS).connectTimeout(60, TimeUnit.SECONDS)
                    .addInterceptor(new RetryInterceptor());
        }
        if (gson == null){
            gson = new GsonBuilder()
                    .setLenient()
                    .create();
        }
        // Replaces the shared builder and retrofit on every call, so createPreferenceService
        // afterwards reuses the client built here.
        builder =
                new Retrofit.Builder()
                        .baseUrl("https://admin.shop.example/api/")
                        .client(httpClientBuilder.build())
                        .addConverterFactory(GsonConverterFactory.create(gson));

        retrofit = builder.build();

        return retrofit.create(serviceClass);

    }

    public static <S> S createPreferenceService(Class<S> serviceClass) {

        new HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BODY);
        if (httpClientBuilder == null) {
            httpClientBuilder = new OkHttpClient.Builder().
                    readTimeout(60, TimeUnit.SECONDS).connectTimeout(60, TimeUnit.SECONDS)
                    .addInterceptor(new RetryInterceptor());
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
                            .client(httpClientBuilder.build())
                            .addConverterFactory(GsonConverterFactory.create(gson));
        }

        // Static initialization sets retrofit, so this returns a service over the Retrofit from
        // the last createService call, or the initial one.
        if(retrofit == null){
            retrofit = builder.build();
        }

        return retrofit.create(serviceClass);

    }
}
