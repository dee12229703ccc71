// Stand-in for Firebase Cloud Messaging (Google's servers are not here): the token is made once per
// install and kept in SharedPreferences.
package com.google.firebase.messaging;

import android.app.ActivityThread;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseMessaging {
    public static FirebaseMessaging getInstance() {
        return new FirebaseMessaging();
    }

    public Task<String> getToken() {
        SharedPreferences prefs = ActivityThread.currentApplication().getSharedPreferences("firebase_messaging", Context.MODE_PRIVATE);
        String token = prefs.getString("token", null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("token", token).apply();
        }
        Log.i("FirebaseMessaging", "getToken " + token);
        return Tasks.forResult(token);
    }
}
