/*
 * Reports whether any network is connected, using the application context so it works without an
 * activity.
 */
package com.zenlenor.mostaza.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.zenlenor.mostaza.MostazaApplication;

public class NetworkUtils {

    /**
     * True when the device has a connected network. Needs ACCESS_NETWORK_STATE.
     */
    public static boolean checkInternetConnection() {
        ConnectivityManager connectivityManager = (ConnectivityManager) MostazaApplication.getAppContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // A null NetworkInfo means no default network and counts as offline; being connected does
        // not prove the internet is reachable.
        return networkInfo != null && networkInfo.isConnected();
    }
}
