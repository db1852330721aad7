package com.zenlenor.mostaza.network;

import android.app.Activity;

import com.zenlenor.mostaza.network.client.LoginClient;

/**
 * Services of the admin API (the /app/... paths) at the selected country's admin URL. No
 * Authorization header is added; callers that need one pass it themselves.
 */
public class ServiceGeneratorAdmin {

    public static <S> S createService(Class<S> serviceClass, Activity activity, Runnable func) {
        return UrlServiceGenerator.createService(BaseServiceGenerator.getBaseAdminUrl(), serviceClass, activity, func);
    }

    /**
     * Takes no activity, so there is no offline dialog; used to list the enabled countries.
     */
    public static LoginClient createLoginClient() {
        return UrlServiceGenerator.createService(BaseServiceGenerator.getBaseAdminUrl(), LoginClient.class);
    }
}
