/*
 * Fetches the Firebase Cloud Messaging registration token and caches it in the static MyFCMToken.
 * InitFCM starts a fetch that sends no reply. GetFCMToken(callback) answers at once from the cache
 * when a token is held; otherwise it fetches, stores and returns the token. HasFCMToken is the
 * shared readiness check, also used by phone login, so phone verification stays unavailable until
 * one fetch has succeeded.
 */
package com.nortavo.corelib;

import static com.nortavo.corelib.CoreLib_Callback.*;

import android.util.Log;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSONObject;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;

public class CoreLib_Firebase_FCM {

    /**
     * Stays null until a fetch succeeds and is overwritten by each later successful fetch;
     * failures leave it unchanged.
     */
    public static String MyFCMToken=null;

    public static boolean HasFCMToken(){
        if(MyFCMToken==null || MyFCMToken.isEmpty()){
            return false;
        }
        return true;
    }

	public static void InitFCM() {

        GetFCMToken();
	}


    /**
     * 获取FCM Token
     */
	public static void GetFCMToken(UniJSCallback callback) {
        // A cached token skips the fetch, so a token that changes after the first fetch is not
        // picked up by this call.
        if(HasFCMToken()==true) {
            JSONObject jsObj = new JSONObject();
            jsObj.put("token", MyFCMToken);
            CallbackJsResult(RESULT_CODE_SUCCESS, "", jsObj, callback);
            return;
        }

        FirebaseMessaging.getInstance().getToken()
            .addOnCompleteListener(new OnCompleteListener<String>() {
                @Override
                public void onComplete(@NonNull Task<String> task) {
                    if (!task.isSuccessful()) {
                        Log.w(TAG, "Fetching FCM registration token failed", task.getException());
                        // The message sent to JS is the exception's toString, which includes its
                        // class name.
                        CallbackJsResult(RESULT_FAILED_UNKNOWN,task.getException().toString(),null,callback);
                        return;
                    }

                    // Get new FCM registration token
                    String token = task.getResult();
                    MyFCMToken=token;

                    // Log
                    String msg = "FCMToken = " +MyFCMToken;
                    Log.d(TAG, msg);

                    JSONObject jsObj = new JSONObject();
                    jsObj.put("token", token);
                    CallbackJsResult(RESULT_CODE_SUCCESS,"",jsObj,callback);
                }
             });
	}


    /**
     * 获取FCM Token
     */
    public static void GetFCMToken() {
        // Same fetch as the callback variant, but it only updates the cache and logs; a failure is
        // logged and otherwise ignored.
        FirebaseMessaging.getInstance().getToken()
            .addOnCompleteListener(new OnCompleteListener<String>() {
                @Override
                public void onComplete(@NonNull Task<String> task) {
                    if (!task.isSuccessful()) {
                        Log.w(TAG, "Fetching FCM registration token failed", task.getException());
                        return;
                    }

                    // Get new FCM registration token
                    String token = task.getResult();
                    MyFCMToken=token;

                    // Log
                    String msg = "FCMToken = " +MyFCMToken;
                    Log.d(TAG, msg);
                }
            });
    }

    
    
    
}
