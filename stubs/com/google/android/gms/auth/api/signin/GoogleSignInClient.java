// Stand-in for Google sign-in's GoogleSignInClient (a sign-in service): its Intent opens the account picker.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;
import android.util.Log;

public class GoogleSignInClient {
    private static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    private final GoogleSignInOptions options;

    GoogleSignInClient(GoogleSignInOptions options) {
        this.options = options;
    }

    public Intent getSignInIntent() {
        Log.i("GoogleSignIn", "account picker for " + options.idTokenClientId);
        return new Intent(ACTION_SIGN_IN).putExtra("clientId", options.idTokenClientId).putExtra("requestEmail", options.email);
    }
}
