/*
 * Wraps the AppsFlyer SDK as static helpers for the JS layer. Init must run first, and
 * CoreLib_AppProxy calls it at app creation. It reads the dev key and debug flag from manifest
 * meta-data, registers a listener that keeps the latest conversion data, starts the SDK and logs a
 * one-time first_launch event. The event, id and user-id helpers call the SDK singleton directly
 * and do not check whether Init found a key.
 */
package com.nortavo.corelib;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;

import java.util.Map;

public class CoreLib_AF {
	/**
	 * Null until AppsFlyer reports conversion data successfully; each later success replaces the
	 * whole map, and failures leave the last value in place.
	 */
	public static Map<String,Object> appConversionData=null;
	private static String _afKey;
	private static boolean _afDebug;

	public static void AppsflyerLogEvent(Context context, String eventName, Map<String,Object> eventValues){
		AppsFlyerLib.getInstance().logEvent(context, eventName,eventValues);
	}
	
	public static String GetAppsflyerId(Context context){
		return AppsFlyerLib.getInstance().getAppsFlyerUID(context);
	}

	/**
	 * Reads the dev key and debug flag from the manifest meta-data. Without a key, or without any
	 * meta-data, AppsFlyer is never initialised and no conversion listener is set.
	 */
	public static void Init(Application app) {
		try {
			ApplicationInfo ai;
			ai = app.getPackageManager().getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA);
			Bundle bundle = ai.metaData;
			_afKey = bundle==null ? null : bundle.getString("corelib_appsflyer_dev_key");
			// A missing flag and missing meta-data both give false, so debug logging stays off by
			// default.
			_afDebug = bundle!=null && bundle.getBoolean("corelib_appsflyer_debug_flag");
		} catch (PackageManager.NameNotFoundException e) {
		}
		
		if(_afKey==null || _afKey.isEmpty()){
			return;
		}
		
		AppsFlyerConversionListener conversionListener = new AppsFlyerConversionListener() {
			@Override
			public void onConversionDataSuccess(Map<String, Object> map) {
				appConversionData=map;
			}

			@Override
			public void onConversionDataFail(String s) {
			}

			@Override
			public void onAppOpenAttribution(Map<String, String> map) {
			}

			@Override
			public void onAttributionFailure(String s) {
			}
		};
		AppsFlyerLib.getInstance().setDebugLog(_afDebug);
		AppsFlyerLib.getInstance().init(_afKey, conversionListener, app);
		AppsFlyerLib.getInstance().start(app);
		
		SharedPreferences prefs = app.getSharedPreferences("__MY_AF_PREFS", Context.MODE_PRIVATE);
		// The flag defaults to false, so on a fresh install, or after app data is cleared,
		// first_launch is logged once and the flag is then stored as true; apply writes the change
		// asynchronously.
		boolean isFirstLaunch=prefs.getBoolean("__AF_FIRST_LAUNCH",false);
		if(isFirstLaunch==false){
			CoreLib_AF.AppsflyerLogEvent(app.getApplicationContext(), "first_launch",null);
			SharedPreferences.Editor e = prefs.edit();
			e.putBoolean("__AF_FIRST_LAUNCH", true);
			e.apply();
		}
	}
	
	
	/**
	 * AppsFlyer用户标识用户id
	 */
	public static void SetAppsflyerUserId(String id){
		AppsFlyerLib.getInstance().setCustomerUserId(id);
	}
}
