/*
 * Shows the Google Play in-app review dialog. Init creates the ReviewManager. ShowGPReviewFlow
 * requests review info, launches the flow on the activity, and replies success when the launch
 * task completes, whatever its outcome. A failed request replies with the ReviewException's error
 * code and message, and a missing manager replies RESULT_FAILED_NOT_READY.
 */
package com.nortavo.corelib;

import static com.nortavo.corelib.CoreLib_Callback.*;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewException;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;

public class CoreLib_GPReview {

	private static ReviewManager manager;


	/**
	 * 初始化
	 */
	public static void Init(Context app) {
		manager = ReviewManagerFactory.create(app);
	}

	/**
	 * 显示google play评论框
	 */
	public static void ShowGPReviewFlow(final Activity ctx, UniJSCallback jsCallback) {

		if (manager == null) {
			CallbackJsResult(RESULT_FAILED_NOT_READY, "", null, jsCallback);
			return;
		}

		Task<ReviewInfo> request = manager.requestReviewFlow();
		request.addOnCompleteListener(task -> {
			if (task.isSuccessful()) {
				ReviewInfo reviewInfo = task.getResult();
				Task<Void> flow = manager.launchReviewFlow(ctx, reviewInfo);
				flow.addOnCompleteListener(task2 -> {
					CallbackJsResult(RESULT_CODE_SUCCESS,"",null,jsCallback);
				});
			} else {
				// The code passed to JS here is the Play review API's own error code, not one of
				// the CoreLib_Callback codes.
				ReviewException exception = (ReviewException) task.getException();
				CallbackJsResult(exception.getErrorCode(),task.getException().getMessage(),null,jsCallback);
			}
		});
	}
}
