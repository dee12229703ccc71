/*
 * Wraps Firebase Dynamic Links for the JS layer. One method builds a short link from JSON fields,
 * and the other reads the link, if any, carried by the activity's launch intent. Both are
 * asynchronous and answer through CoreLib_Callback.CallbackJsResult once the Firebase task
 * completes. The answer is either RESULT_CODE_SUCCESS with a small JSON object or a failure code
 * with no data.
 */
package com.nortavo.corelib;

import static com.nortavo.corelib.CoreLib_Callback.*;

import android.app.Activity;
import android.net.Uri;
import android.util.Log;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSONObject;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;
import com.google.firebase.dynamiclinks.ShortDynamicLink;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;

public class CoreLib_Firebase_DynamicLink {

	/**
	 * Builds a short link from the fields in args. On success it reports {shortLink,
	 * flowchartLink}. Any failure reports RESULT_FAILED_UNKNOWN with no data. A missing URL field
	 * stays unset, so a missing link fails through the task.
	 */
	public static void FirebaseCreateDynamicLink_Advanced(Activity act, JSONObject args, UniJSCallback jsCallback){
		// Every field is read from args at call time, and getIntValue gives 0 for a missing
		// androidMinVer rather than failing. The listener is tied to act, so it is removed if that
		// activity stops before the task completes, and then no reply is sent.
		FirebaseDynamicLinks.getInstance().createDynamicLink()
			.setLink(_ParseUri(args.getString("link")))
			.setDomainUriPrefix(args.getString("domainUriPrefix"))
			.setAndroidParameters(new DynamicLink.AndroidParameters.Builder(args.getString("androidAppId"))
				.setMinimumVersion(args.getIntValue("androidMinVer")).setFallbackUrl
					(_ParseUri(args.getString("androidFallbackUrl"))).build())
			.setIosParameters(new DynamicLink.IosParameters.Builder(args.getString("iosAppId"))
				.setAppStoreId(args.getString("iosAppStoreId"))
				.setMinimumVersion(args.getString("iosMinVer"))
				.setFallbackUrl(_ParseUri(args.getString("iosFallbackUrl")))
				.setCustomScheme(args.getString("iosCustomScheme"))
				.build())
			.buildShortDynamicLink()
			.addOnCompleteListener( act, new OnCompleteListener<ShortDynamicLink>() {
				@Override
				public void onComplete(@NonNull Task<ShortDynamicLink> task) {
					if (task.isSuccessful()) {
						// Short link created
						Uri shortLink = task.getResult().getShortLink();
						// The preview link is returned to JS under the key flowchartLink.
						Uri flowchartLink = task.getResult().getPreviewLink();
						JSONObject jsResult=new JSONObject();
						Log.i(TAG, "shrotLink="+shortLink.toString());
						jsResult.put("shortLink",shortLink.toString());
						jsResult.put("flowchartLink",flowchartLink.toString());
						CallbackJsResult(RESULT_CODE_SUCCESS,"",jsResult,jsCallback);
					} else {
						// Error
						CallbackJsResult(RESULT_FAILED_UNKNOWN,"",null,jsCallback);
					}
				}
			} );

	}



	/**
	 * Uri.parse throws on null, so an absent field gives null.
	 */
	private static Uri _ParseUri(String uri){
		return uri==null ? null : Uri.parse(uri);
	}



	/**
	 * Unlike the link builder, this listener is not tied to the activity, so it still fires after
	 * act stops.
	 */
	public static void FirebaseGetInvitation(final Activity act, UniJSCallback jsCallback){
		FirebaseDynamicLinks.getInstance()
			.getDynamicLink(act.getIntent())
			.addOnCompleteListener( new OnCompleteListener<PendingDynamicLinkData>() {
				@Override
				public void onComplete(@NonNull Task<PendingDynamicLinkData> task) {
					if (!task.isSuccessful()) {
						CallbackJsResult(RESULT_FAILED_UNKNOWN,"",null,jsCallback);
						return;
					}
                    // A successful task with a null result means the intent carries no dynamic
                    // link, which is reported as RESULT_CODE_DYNAMIC_INVICATION_NONE rather than
                    // as an error.
                    if (task.getResult() == null) {
                        CallbackJsResult(RESULT_CODE_DYNAMIC_INVICATION_NONE,"",null,jsCallback);
                        return;
                    }

					Log.i(TAG,"invitlink = " + task.getResult().getLink().toString());
					
					JSONObject jsResult=new JSONObject();
					// Only the deep link itself is returned, as a string under link.
					jsResult.put("link",task.getResult().getLink().toString());
					CallbackJsResult(RESULT_CODE_SUCCESS,"",jsResult,jsCallback);
				}
			});
		
	}
	
	
}
