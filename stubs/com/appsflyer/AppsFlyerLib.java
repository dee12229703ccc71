// Stand-in for the AppsFlyer SDK (an ad-attribution service): writes each call it receives to the
// log; the AppsFlyer id is made once per install and kept in SharedPreferences.
package com.appsflyer;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.security.SecureRandom;
import java.util.Map;

public class AppsFlyerLib {
    private static final String TAG = "AppsFlyer";
    private static final AppsFlyerLib instance = new AppsFlyerLib();

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    /**
     * In this stub init and the other calls only write to the log, and the listener is never
     * called; the AppsFlyer SDK reports launches and events to its servers and delivers conversion
     * data to the listener.
     */
    public AppsFlyerLib init(String devKey, AppsFlyerConversionListener listener, Context context) {
        Log.i(TAG, "init " + devKey);
        return this;
    }

    public void start(Context context) {
        Log.i(TAG, "start " + context.getPackageName());
    }

    public void setDebugLog(boolean debug) {
        Log.i(TAG, "setDebugLog " + debug);
    }

    public void setCustomerUserId(String id) {
        Log.i(TAG, "setCustomerUserId " + id);
    }

    public void logEvent(Context context, String eventName, Map<String, Object> eventValues) {
        Log.i(TAG, "logEvent " + eventName + " " + eventValues);
    }

    public String getAppsFlyerUID(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("appsflyer", Context.MODE_PRIVATE);
        String uid = prefs.getString("uid", null);
        if (uid == null) {
            uid = System.currentTimeMillis() + "-" + Math.abs(new SecureRandom().nextLong());
            prefs.edit().putString("uid", uid).apply();
        }
        return uid;
    }
}
