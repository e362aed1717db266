/*
 * Stand-in for the AppsFlyer attribution SDK (an ad service, not rebuilt here): it logs to
 * android.util.Log under the tag "AppsFlyer" what it would send, once started with a key.
 */
package com.appsflyer;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class AppsFlyerLib {
    private static final AppsFlyerLib instance = new AppsFlyerLib();
    private String devKey;
    private boolean started;

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    public AppsFlyerLib init(String devKey, Object conversionListener, Context context) {
        this.devKey = devKey;
        return this;
    }

    public void start(Context context) {
        started = devKey != null;
        Log.i("AppsFlyer", "start " + (started ? "with key " + devKey : "without a key"));
    }

    public void logEvent(Context context, String eventName, Map<String, Object> eventValues) {
        if (started) {
            Log.i("AppsFlyer", "logEvent " + eventName + " " + eventValues);
        }
    }
}
