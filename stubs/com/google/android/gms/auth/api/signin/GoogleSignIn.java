// Stand-in for Google sign-in's GoogleSignIn (a sign-in service): reads the account picker's answer,
// whose string extras hold the chosen account (email, displayName, id, givenName, familyName, photoUrl).
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignIn {
    public static final int SIGN_IN_CANCELLED = 12501;
    private static GoogleSignInOptions options;

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions signInOptions) {
        options = signInOptions;
        return new GoogleSignInClient(signInOptions);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data == null || data.getStringExtra("email") == null) {
            return Tasks.forException(new ApiException(SIGN_IN_CANCELLED, "Sign in action cancelled"));
        }
        Log.i("GoogleSignIn", "signed in " + data.getStringExtra("email") + " for " + options.idTokenClientId);
        return Tasks.forResult(new GoogleSignInAccount(data, options));
    }
}
