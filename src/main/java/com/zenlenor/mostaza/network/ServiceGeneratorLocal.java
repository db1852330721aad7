package com.zenlenor.mostaza.network;

import android.app.Activity;

/**
 * Services of the ordering API (the /v1/... paths) at the selected country's ecommerce URL.
 */
public class ServiceGeneratorLocal {

    public static <S> S createService(Class<S> serviceClass, Activity activity, Runnable func) {
        return UrlServiceGenerator.createService(BaseServiceGenerator.getBaseEcommerceUrl(), serviceClass, activity, func);
    }
}
