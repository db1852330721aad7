package com.zenlenor.mostaza.network;

import android.app.Activity;

/**
 * Services of the card-token gateway. Its host does not depend on the country; the caller adds
 * the gateway's headers.
 */
public class ServiceGeneratorPayWay {
    private static final String BASE_URL_PAYWAY = "https://live.payway.example/";

    public static <S> S createService(Class<S> serviceClass, Activity activity, Runnable func) {
        return UrlServiceGenerator.createService(BASE_URL_PAYWAY, serviceClass, activity, func);
    }
}
