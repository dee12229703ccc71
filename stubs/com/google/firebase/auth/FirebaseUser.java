// Stand-in for Firebase Auth's FirebaseUser (a sign-in service; not served): its ID token is an
// unsigned token naming the user's phone number.
package com.google.firebase.auth;

import android.util.Base64;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class FirebaseUser {
    private final String phoneNumber;

    FirebaseUser(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public Task<GetTokenResult> getIdToken(boolean forceRefresh) {
        String claims = "{\"phone_number\":\"" + phoneNumber + "\",\"jti\":\"" + UUID.randomUUID() + "\"}";
        return Tasks.forResult(new GetTokenResult(
                Base64.encodeToString(claims.getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING)));
    }
}
