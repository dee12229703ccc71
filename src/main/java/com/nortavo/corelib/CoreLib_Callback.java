/*
 * Holds the log tag and the numeric result codes shared by every module, plus the single helper
 * that delivers a {code, msg, data} object to a uni-app JS callback.
 */
package com.nortavo.corelib;

import com.alibaba.fastjson.JSONObject;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;

public class CoreLib_Callback {
    public static final String TAG="MMPCoreLib";
    /**
     * 0 means success. Every failure code sits in the 8000s, grouped as phone verification (8001
     * to 8004), dynamic links (8010) and generic failures (8996 to 8999).
     */
    public static final int RESULT_CODE_SUCCESS=0;
    public static final int RESULT_CODE_PHONE_VERIFY_FAILED_INVALID_CREDENTIAL=8001;
    public static final int RESULT_CODE_PHONE_VERIFY_FAILED_TOO_MANY_REQUEST=8002;
    public static final int RESULT_CODE_PHONE_VERIFY_FAILED_OTHER=8003;
    public static final int RESULT_CDODE_PHONE_AUTH_INVALID_CREDENTIAL=8004;
    public static final int RESULT_CODE_DYNAMIC_INVICATION_NONE=8010;
    public static final int RESULT_FAILED_TIMEOUT=8997;
    public static final int RESULT_FAILED_NOT_READY=8998;
    public static final int RESULT_FAILED_UNKNOWN=8999;
    public static final int RESULT_BILLING_NO_PRODUCT_DETAIL=8996;


    /**
     * Sends {code, msg, data} to the JS callback; does nothing if the callback is null.
     */
    static void CallbackJsResult(int code, String msg, JSONObject data, UniJSCallback callback){
        if(callback==null){
            return;
        }

        JSONObject retObj=new JSONObject();
        retObj.put("code",code);
        retObj.put("msg",msg);
        // A null data leaves the key out entirely rather than sending a null value.
        if(data!=null) {
            retObj.put("data", data);
        }
        callback.invoke(retObj);
    }

}
