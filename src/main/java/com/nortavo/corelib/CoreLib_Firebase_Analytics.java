/*
 * Holds one FirebaseAnalytics instance and forwards the user id, user properties and events from
 * the JS layer to it. Every public call except the initialiser returns silently until
 * InitFirebaseAnalytics has stored the instance, and invalid input is also dropped without any
 * reply. Events arrive as a fastjson object whose eventValue is turned into a Bundle, recursively
 * for nested objects.
 */
package com.nortavo.corelib;

import android.content.Context;
import android.os.Bundle;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.math.BigDecimal;

public class CoreLib_Firebase_Analytics {
	private static FirebaseAnalytics mFirebaseAnalytics;




	private static boolean IsReady(){
		if(mFirebaseAnalytics!=null) {
			return true;
		}
		return false;
	}


	/**
	 * Idempotent: a second call keeps the first instance and ignores its context.
	 */
	public static void InitFirebaseAnalytics(Context ctx) {
		if(IsReady()){
			return;
		}
		
		mFirebaseAnalytics = FirebaseAnalytics.getInstance(ctx);
	}



	/**
	 * Firebase用户标识用户id
	 */
	public static void SetFirebaseUserId(String id){
		if(!IsReady()){
			return;
		}
		
        if(id==null ||  id.isEmpty() ){
            return;
        }
        
		mFirebaseAnalytics.setUserId(id);
	}
	
	
	
	/**
	 *  Firebase用户属性
	 */
	public static void SetFirebaseUserProperty(String key,String value){
		if(!IsReady()){
			return;
		}
		
        if(key==null ||  key.isEmpty() ){
            return;
        }
        // An empty value is still passed through; only null is rejected.
        if(value==null ){
            return;
        }
        
		mFirebaseAnalytics.setUserProperty(key, value);
	}
	
	
	
	/**
	 * Firebase事件
	 */
	public static void FirebaseLogEvent(JSONObject args) {
		if(!IsReady()){
			return;
		}
		
		try {
			String eventName=args.getString("eventName");
			
			// An event whose args have no eventValue object is not logged at all, even when
			// eventName is present. A JSONException while reading either field is swallowed, so
			// nothing is logged.
			JSONObject eventValue= args.getJSONObject("eventValue");
			if(eventValue!=null) {
				Bundle bundle = _ConvertToBundle(eventValue);
				mFirebaseAnalytics.logEvent(eventName, bundle);
			}
		} catch (JSONException e) {
		}
	}


	/**
	 * 将JSONObject转成Bundle
	 */
	private static Bundle _ConvertToBundle(JSONObject jsObj){
		// Copies only String, Integer, Boolean, Double, BigDecimal (as a double), Long and nested
		// objects, which become nested Bundles. Other values are dropped silently. Example:
		// {"a":1,"b":[2]} gives a Bundle holding only int a=1.
		Bundle gData = new Bundle();
		
		for (String key:jsObj.keySet()) {
			Object value=jsObj.get(key);
			if( value instanceof String) {
				gData.putString(key, (String) value);
			}else if( value instanceof Integer) {
				gData.putInt(key, (Integer) value);
			}else if( value instanceof Boolean) {
				gData.putBoolean(key, (Boolean) value);
			}else if( value instanceof Double || value instanceof BigDecimal) {
				gData.putDouble(key, ((Number) value).doubleValue());
			}else if( value instanceof Long) {
				gData.putLong(key, (Long) value);
			}else if( value instanceof JSONObject ) {
				// Nested objects recurse, so {"p":{"q":"x"}} becomes a Bundle p holding the string
				// q=x.
				gData.putBundle(key, _ConvertToBundle( (JSONObject) jsObj.get(key) ));
			}
		}
		
		return gData;
	}

}
