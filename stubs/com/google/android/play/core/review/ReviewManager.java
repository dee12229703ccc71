// Stand-in for Play In-App Review's ReviewManager (the Play Store app is not here): the request gives
// a ReviewInfo and the launched flow completes at once.
package com.google.android.play.core.review;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class ReviewManager {
    public Task<ReviewInfo> requestReviewFlow() {
        Log.i("ReviewManager", "requestReviewFlow");
        return Tasks.forResult(new ReviewInfo());
    }

    public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
        Log.i("ReviewManager", "launchReviewFlow on " + activity.getLocalClassName());
        return Tasks.forResult(null);
    }
}
