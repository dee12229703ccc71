/*
 * Runs when the main process creates the application and initialises AppsFlyer, the Play review
 * manager, Google sign-in and Firebase Analytics, in that order; sub-process creation does
 * nothing.
 */
package com.nortavo.corelib;

import android.app.Application;

import io.dcloud.feature.uniapp.UniAppHookProxy;

public class CoreLib_AppProxy implements UniAppHookProxy {
	@Override
	public void onCreate(Application application) {
		CoreLib_AF.Init(application);
		CoreLib_GPReview.Init(application.getApplicationContext());
		CoreLib_Firebase_GoogleLogin.InitFirebaseGoogleLogin(application);
		CoreLib_Firebase_Analytics.InitFirebaseAnalytics(application.getApplicationContext());
	}
	
	@Override
	public void onSubProcessCreate(Application application) {
	}
}
