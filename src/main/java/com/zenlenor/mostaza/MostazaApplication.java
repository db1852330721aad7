package com.zenlenor.mostaza;

import android.app.Application;
import android.content.Context;

/**
 * The Application named in the manifest. Android creates it before any activity or service, so
 * the static accessors below are set before the first network or base-URL call reads the
 * preferences through them.
 */
public class MostazaApplication extends Application {
    private static MostazaApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static MostazaApplication getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return instance.getApplicationContext();
    }
}
