/*
 * Exposes native helpers to uni-app JavaScript as a UniModule. Each annotated method takes JS
 * arguments, pulls the host context from mUniSDKInstance where needed, and forwards to a CoreLib_
 * helper class, passing any UniJSCallback on so the helper can answer later. Methods that cast the
 * context to Activity need the module to be hosted in an Activity. CoreLib_InitGoogleBilling must
 * run before the billing consume and in-app requests, since both use the client it creates.
 * onActivityResult routes the Google login request code back to its helper.
 */
package com.nortavo.corelib;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

import java.util.Map;

// Main Thread
// 与 UI 线程无关
// 在 V8 线程同步执行，只有有返回值时才能用
// 在 V8 线程异步执行，要使用回调返回结果


public class CoreLib_Module extends UniModule {


    /**
     * Starts phone-login and FCM setup; the phone-login helper gets the host context cast to
     * Activity.
     */
    @UniJSMethod(uiThread = false)
    public void InitCoreLib() {
        CoreLib_Firebase_PhoneLogin.InitFirebasePhoneLogin(((Activity) mUniSDKInstance.getContext()));
        CoreLib_Firebase_FCM.InitFCM();
    }


    @UniJSMethod(uiThread = false)
    public void CoreLib_SetAppsflyerUserId(String userId)
    {
        CoreLib_AF.SetAppsflyerUserId(userId);
    }

    /**
     * Returns its value to JS directly, since it has a String result rather than a callback.
     */
    @UniJSMethod(uiThread = false)
    public String CoreLib_GetAppsflyerId()
    {
        return CoreLib_AF.GetAppsflyerId(mUniSDKInstance.getContext());
    }

    @UniJSMethod(uiThread = false)
    public void CoreLib_InitGoogleBilling()
    {
        CoreLib_GoogleBilling.Init(mUniSDKInstance.getContext());
    }

    @UniJSMethod(uiThread = false)
    public void CoreLib_Log(String log)
    {
        Log.i("MMPCoreLib", log);
    }

    @UniJSMethod(uiThread = true)
    public void CoreLib_AppsflyerLogEvent(JSONObject param)
    {
        String eventName = param.getString("eventName");
        // An empty eventName logs nothing.
        if(eventName.isEmpty()) return;

        // eventValue is written out as JSON text and parsed back so the event goes out as a plain
        // Map<String, Object>; for example {"level":3} becomes a map with key level and value 3.
        Map<String, Object> map =JSON.parseObject(param.getJSONObject("eventValue").toJSONString(), new TypeReference<Map<String, Object>>(){});
        CoreLib_AF.AppsflyerLogEvent((mUniSDKInstance.getContext()),eventName,map);
    }

    @UniJSMethod(uiThread = false)
    public void CoreLib_FirebaseSetUserId(String userId)
    {
        CoreLib_Firebase_Analytics.SetFirebaseUserId(userId);
    }

    @UniJSMethod(uiThread = false)
    public void CoreLib_FirebaseSetUserProperty(String key, String value)
    {
        CoreLib_Firebase_Analytics.SetFirebaseUserProperty(key,value);
    }

    @UniJSMethod(uiThread = false)
    public void CoreLib_FirebaseLogEvent(JSONObject param)
    {
        CoreLib_Firebase_Analytics.FirebaseLogEvent(param);
    }

    @UniJSMethod(uiThread = true)
    public void CoreLib_ShowGPReviewFlow(UniJSCallback callback)
    {
        CoreLib_GPReview.ShowGPReviewFlow((Activity) mUniSDKInstance.getContext(), callback);
    }

    @UniJSMethod(uiThread = true)
    public void CoreLib_FirebaseGoogleLogin(UniJSCallback callback)
    {
        CoreLib_Firebase_GoogleLogin.GoogleLogin((Activity) mUniSDKInstance.getContext(), callback);
    }

    @UniJSMethod(uiThread = false)
    public void CoreLib_FirebaseFCMGetToken(UniJSCallback callback)
    {
        CoreLib_Firebase_FCM.GetFCMToken(callback);
    }

    @UniJSMethod(uiThread = true)
    public void CoreLib_FirebaseSendPhoneCode(String phone, UniJSCallback callback)
    {
        CoreLib_Firebase_PhoneLogin.FirebaseStartPhoneVerification(phone,((Activity) mUniSDKInstance.getContext()),callback);
    }

    @UniJSMethod(uiThread = true)
    public void CoreLib_FirebaseVerifyPhoneCode(String phone, String code, UniJSCallback callback)
    {
        CoreLib_Firebase_PhoneLogin.FirebaseVerifyPhoneWithCode(phone,code,(Activity) mUniSDKInstance.getContext(),callback);
    }

    @UniJSMethod(uiThread = false)
    public void CoreLib_GetFirebaseDynamicLink(JSONObject json,UniJSCallback callback)
    {
        CoreLib_Firebase_DynamicLink.FirebaseCreateDynamicLink_Advanced((Activity) mUniSDKInstance.getContext(), json, callback);
    }

    @UniJSMethod(uiThread = false)
    public void CoreLib_GetFirebaseDynamicLinkInvitation(UniJSCallback callback)
    {
        CoreLib_Firebase_DynamicLink.FirebaseGetInvitation((Activity) mUniSDKInstance.getContext(), callback);
    }

    /**
     * The helper takes the callback first, so the JS argument order is swapped here.
     */
    @UniJSMethod(uiThread = false)
    public void CoreLib_ReqGoogleBillingConsume(JSONObject param, UniJSCallback callback)
    {
        CoreLib_GoogleBilling.OnReqBillingConsume(callback, param);
    }

    /**
     * Passes the host Activity, on which the purchase sheet is opened once product details return.
     */
    @UniJSMethod(uiThread = true)
    public void CoreLib_ReqGoogleBillingInApp(JSONObject param, UniJSCallback callback)
    {
        CoreLib_GoogleBilling.OnReqBillingInApp(((Activity) mUniSDKInstance.getContext()), callback, param);
    }

    @UniJSMethod(uiThread = false)
    public void CoreLib_GetInstallReferrer(UniJSCallback callback)
    {
        CoreLib_InstallReferrer.CheckInstallSource(mUniSDKInstance.getContext(), callback);
    }

    /**
     * type goes straight to setRequestedOrientation, so it must be one of the ActivityInfo screen
     * orientation constants.
     */
    @UniJSMethod(uiThread = true)
    public void CoreLib_ChangeOrientation(int type)
    {
        ((Activity) mUniSDKInstance.getContext()).setRequestedOrientation(type);
    }

    /**
     * Results for the Google login request code go to its helper, and all other codes fall through
     * to the default UniModule handling.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // Google Login
            case CoreLib_Firebase_GoogleLogin.ModuleRequestCode:{
                CoreLib_Firebase_GoogleLogin.OnActivityResult(requestCode,resultCode,data);
                break;
            }
            default:{
                super.onActivityResult(requestCode, resultCode, data);
                break;
            }
        }
    }


}
