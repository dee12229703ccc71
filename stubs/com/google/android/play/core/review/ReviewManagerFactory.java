// Stand-in for Play In-App Review's ReviewManagerFactory (the Play Store app is not here).
package com.google.android.play.core.review;

import android.content.Context;

public class ReviewManagerFactory {
    public static ReviewManager create(Context context) {
        return new ReviewManager();
    }
}
