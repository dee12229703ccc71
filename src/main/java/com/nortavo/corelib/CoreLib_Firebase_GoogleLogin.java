/*
 * Runs Google Sign-In through an activity-result round trip. InitFirebaseGoogleLogin builds a
 * sign-in client from a client id in manifest meta-data, requesting an ID token, a server auth
 * code for the same id, and the email. GoogleLogin stores the JS callback and starts the sign-in
 * activity with ModuleRequestCode. The host must then pass the result to OnActivityResult, which
 * turns the account into JSON and answers the stored callback. Only one callback slot exists, so a
 * second GoogleLogin before the result arrives replaces the first caller's callback.
 */
package com.nortavo.corelib;

import static com.nortavo.corelib.CoreLib_Callback.*;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;

public class CoreLib_Firebase_GoogleLogin {
    static GoogleSignInClient _GoogleSignInClient=null;
    /**
     * Pending JS callback for the login in progress. It is cleared after every reply, so a result
     * arriving with no pending login goes nowhere.
     */
    public static UniJSCallback _JsCB=null;
    private static String _clientId;

    public static final int ModuleRequestCode=167888;

    /**
     * 返回数据给JS层，同时清空_JsCB变量
     */
    private static void CallbackJsResult(int code, String msg, JSONObject data){
        CoreLib_Callback.CallbackJsResult(code,msg,data,_JsCB);
        _JsCB=null;
    }


    /**
     * google登录
     */
    public static void GoogleLogin(Activity ctx, UniJSCallback jsCB) {
        // Stored before the readiness check so that the not-ready reply reaches this caller.
        _JsCB=jsCB;

        if(IsCanUse()==false){
            CallbackJsResult(RESULT_FAILED_NOT_READY, "not init" , null);
            return;
        }

        Intent signInIntent = _GoogleSignInClient.getSignInIntent();
        // The host activity receives the result under ModuleRequestCode and must forward it to
        // OnActivityResult, or the stored callback never answers.
        ctx.startActivityForResult(signInIntent, ModuleRequestCode);
    }


    /**
     * 初始化
     */
    public static void InitFirebaseGoogleLogin(Application app) {
        ApplicationInfo ai;
        try {
            // A missing client id, or no meta-data at all, leaves the client null, so GoogleLogin
            // reports RESULT_FAILED_NOT_READY.
            ai = app.getPackageManager().getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = ai.metaData;
            _clientId =bundle==null ? null : bundle.getString("corelib_google_client_id");
        } catch (PackageManager.NameNotFoundException e) {
        }

        if(_clientId==null || _clientId.isEmpty()) {
            return;
        }

        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestIdToken(_clientId).requestServerAuthCode(_clientId)
            .requestEmail().build();
        _GoogleSignInClient = GoogleSignIn.getClient(app.getApplicationContext(), gso);
    }


    /**
     * 是否可以使用
     */
    public static boolean IsCanUse(){
        if(_GoogleSignInClient==null){
            return false;
        }
        return true;
    }



    /**
     * 事件回调
     */
    public static void OnActivityResult(int requestCode, int resultCode, Intent data){

        // The Task returned from this call is always completed, no need to attach
        // a listener.
        Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
        // Neither requestCode nor resultCode is checked; success or failure comes only from the
        // data intent.
        _HandleLoginResult(task);
    }




    private static void _HandleLoginResult(Task<GoogleSignInAccount> completedTask) {
        JSONObject jsObj=null;

        try {
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            // Signed in successfully
            jsObj=new JSONObject();
            jsObj.put("account",account.getAccount());
            jsObj.put("displayName",account.getDisplayName());
            jsObj.put("email",account.getEmail());
            jsObj.put("id",account.getId());
            jsObj.put("idToken",account.getIdToken());
            jsObj.put("givenName",account.getGivenName());
            jsObj.put("familyName",account.getFamilyName());
            // getPhotoUrl can be null, so the URL is turned into a string only when present.
            jsObj.put("photoURL",account.getPhotoUrl()!=null ? account.getPhotoUrl().toString() : null);
            jsObj.put("serverAuthCode",account.getServerAuthCode());


            CallbackJsResult(RESULT_CODE_SUCCESS,"",jsObj);
        } catch (ApiException e) {
            // The ApiException status code indicates the detailed failure reason.
            int retCode;
            String retMsg;
            try {
                retCode=e.getStatusCode();
                retMsg=e.getMessage();
            } catch (JSONException jse) {
                jse.printStackTrace();
                retCode=RESULT_FAILED_UNKNOWN;
                retMsg=jse.getMessage();
            }

            CallbackJsResult(retCode, retMsg, jsObj);

            Log.w(TAG, "signInResult:failed code=" + e.getStatusCode());
        } catch (JSONException jse) {
            jse.printStackTrace();
            CallbackJsResult(RESULT_FAILED_UNKNOWN, jse.getMessage(), null);
        }
    }
}
