// Stand-in for Firebase Dynamic Links (its server is not here): builds and reads links as the server
// would, keeping each short link with its long link in SharedPreferences.
package com.google.firebase.dynamiclinks;

import android.app.ActivityThread;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseDynamicLinks {
    public static FirebaseDynamicLinks getInstance() {
        return new FirebaseDynamicLinks();
    }

    static SharedPreferences shortLinks() {
        return ActivityThread.currentApplication().getSharedPreferences("firebase_dynamic_links", Context.MODE_PRIVATE);
    }

    public DynamicLink.Builder createDynamicLink() {
        return new DynamicLink.Builder();
    }

    /** The deep link of an intent whose data is a kept short link or a long link; null when it has none. */
    public Task<PendingDynamicLinkData> getDynamicLink(Intent intent) {
        Uri data = intent == null ? null : intent.getData();
        if (data == null) {
            return Tasks.forResult(null);
        }
        Uri longLink = Uri.parse(shortLinks().getString(data.toString(), data.toString()));
        String deepLink = longLink.isHierarchical() ? longLink.getQueryParameter("link") : null;
        return Tasks.forResult(deepLink == null ? null : new PendingDynamicLinkData(Uri.parse(deepLink)));
    }
}
