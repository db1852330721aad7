/*
 * Supplies per-country settings (the admin, share and ecommerce base URLs, the country code, a
 * currency symbol and a delivery flag) by reading the private preferences file "selected_country"
 * on every call. When a key is absent it falls back to built-in defaults. Nothing is cached, so a
 * value written to that file is seen by the next call.
 */
package com.zenlenor.mostaza.network;

import android.content.Context;
import android.content.SharedPreferences;

import com.zenlenor.mostaza.MostazaApplication;

public class BaseServiceGenerator {
    private static final String SHARED_PREFS = "selected_country";
    private static final String SHARED_PREFS_KEY_ADMIN_URL = "admin_url";
    private static final String SHARED_PREFS_KEY_SHARE_URL = "share_url";
    private static final String SHARED_PREFS_KEY_DELIVERY = "delivery";
    private static final String SHARED_PREFS_KEY_ECOMMERCE_URL = "ecommerce_url";
    private static final String SHARED_PREFS_KEY_CODE = "code";
    /**
     * A default applies only when its key is missing; a stored empty string is returned as is.
     */
    private static final String BASE_URL_ADMIN = "https://api-test.shop.example";
    private static final String BASE_URL_ECOMMERCE = "https://wsapp-staging.shop.example/";
    private static final String BASE_URL_SHARE = "https://share-app.shop.example/";
    private static final String BASE_COUNTRY_CODE = "AR";

    public static String getBaseAdminUrl() {
        String url = getUrlFromShared(SHARED_PREFS_KEY_ADMIN_URL);
        return url == null ? BASE_URL_ADMIN : url;
    }
    public static String getBaseShareUrl() {
        String url = getUrlFromShared(SHARED_PREFS_KEY_SHARE_URL);
        return url == null ? BASE_URL_SHARE : url;
    }
    public static String getBaseEcommerceUrl() {
        String url = getUrlFromShared(SHARED_PREFS_KEY_ECOMMERCE_URL);
        return url == null ? BASE_URL_ECOMMERCE : url;
    }
    public static String getCountryCode() {
        String code = getUrlFromShared(SHARED_PREFS_KEY_CODE);
        return code == null ? BASE_COUNTRY_CODE : code;
    }

    public static boolean isDeliveryEnabled() {
        return getDeliveryFromShared();
    }
    
    /**
     * Reads the same key and default as getBaseEcommerceUrl, so both return the same value.
     */
    public static String getBaseEcommerceImageUrl() {
        String url = getUrlFromShared(SHARED_PREFS_KEY_ECOMMERCE_URL);
        return url == null ? BASE_URL_ECOMMERCE : url;
    }


    public static String getMercadoPagoPrefixUrl(){
        String code = getUrlFromShared(SHARED_PREFS_KEY_CODE);
        return "https://www.mercadopago.com."+(code==null?"AR":code).toLowerCase()+"/";
    }

    public static String getCountryCurrency(){
        String code = getUrlFromShared(SHARED_PREFS_KEY_CODE);
        String currency = "$";
        // Only the exact value "PY" selects U+20B2; a missing code or anything else, including
        // "py", keeps "$".
        if("PY".equals(code)){
            currency = "\u20B2";
        }
        return currency;
    }

    private static String getUrlFromShared(String key) {
        SharedPreferences prefs = MostazaApplication.getAppContext()
                .getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);
        return prefs.getString(key, null);
    }

    private static boolean getDeliveryFromShared() {
        SharedPreferences prefs = MostazaApplication.getAppContext()
                .getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);
        // A missing key reads as false, so delivery is off until a value is stored.
        return prefs.getBoolean(SHARED_PREFS_KEY_DELIVERY, false);
    }
}
