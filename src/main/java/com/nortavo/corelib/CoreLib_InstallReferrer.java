/*
 * Reads the Play install referrer once and keeps it. CheckInstallSource first looks in
 * SharedPreferences, and if a cached JSON string is there it answers JS at once with that object.
 * Otherwise it connects an InstallReferrerClient, builds a JSON object of referrer URL, click
 * time, install-begin time and the instant flag, caches it as text, closes the connection and
 * answers JS. Only a successful read is cached, so after an unsupported or unavailable response
 * the next call asks the service again. Both private helpers use the preferences file MMPCoreLib
 * under the key InstallSource.
 */
package com.nortavo.corelib;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;

public class CoreLib_InstallReferrer {


    public static void CheckInstallSource(Context context, UniJSCallback callback)
    {
        // A cache hit skips the service entirely and is reported with RESULT_CODE_SUCCESS and the
        // stored object.
        JSONObject cacheObject = _GetInstallSourceCache(context);
        if(cacheObject != null)
        {
            CoreLib_Callback.CallbackJsResult(CoreLib_Callback.RESULT_CODE_SUCCESS,"",cacheObject,callback);
            return;
        }

        InstallReferrerClient referrerClient = InstallReferrerClient.newBuilder(context).build();
        // Each call creates its own client, and the result is delivered asynchronously through
        // this listener.
        referrerClient.startConnection(new InstallReferrerStateListener() {

            @Override
            public void onInstallReferrerSetupFinished(int responseCode) {
                String msg = "";
                // For every response other than a successful read these stay null and empty, so JS
                // gets the raw response code with no data.
                JSONObject referrerObj = null;
                switch (responseCode) {
                    case InstallReferrerClient.InstallReferrerResponse.OK:
                        try {
                            // Connection established.
                            ReferrerDetails response = referrerClient.getInstallReferrer();
                            String referralUrl = response.getInstallReferrer();
                            // Both timestamps are kept in seconds exactly as the getters return
                            // them.
                            long referrerClickTime = response.getReferrerClickTimestampSeconds();
                            long appInstallTime = response.getInstallBeginTimestampSeconds();
                            boolean instantExperienceLaunched = response.getGooglePlayInstantParam();

                            referrerObj = new JSONObject();
                            referrerObj.put("referrerUrl",referralUrl);
                            referrerObj.put("referrerClickTime",referrerClickTime);
                            referrerObj.put("appInstallTime",appInstallTime);
                            referrerObj.put("instantExperienceLaunched",instantExperienceLaunched);
                            // Cached at once, so later calls return this object from preferences
                            // instead of querying the service.
                            _SaveInstallSourceCache(context,referrerObj.toJSONString());

                            Log.e("RedererUtils", referralUrl);
                        } catch (Exception e) {
                            // Any exception while reading or saving is reported as code -999 with
                            // its message; referrerObj keeps whatever was assigned before the
                            // failure.
                            responseCode = -999;
                            e.printStackTrace();
                            msg = e.getMessage();
                        }
                        break;
                    case InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED:
                        // API not available on the current Play Store app.
                        break;
                    case InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE:
                        // Connection couldn't be established.
                        break;
                }
                // The connection is closed after every setup result, before JS is answered.
                referrerClient.endConnection();

                CoreLib_Callback.CallbackJsResult(responseCode,msg,referrerObj, callback);
            }

            @Override
            public void onInstallReferrerServiceDisconnected() {

            }
        });
    }

    /**
     * Returns null when nothing is stored, since the default empty string counts as absent;
     * otherwise returns the parsed cached object.
     */
    private static JSONObject _GetInstallSourceCache(Context context)
    {
        SharedPreferences sharedPreferences = context.getSharedPreferences("MMPCoreLib", Context.MODE_PRIVATE);
        String value = sharedPreferences.getString("InstallSource","");
        if(value.isEmpty())
        {
            return null;
        }
        return JSON.parseObject(value);
    }

    /**
     * apply writes to disk in the background, while reads in this process see the new value right
     * away.
     */
    private static void _SaveInstallSourceCache(Context context, String value)
    {
        SharedPreferences sharedPreferences = context.getSharedPreferences("MMPCoreLib",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("InstallSource",value);
        editor.apply();
    }

}
