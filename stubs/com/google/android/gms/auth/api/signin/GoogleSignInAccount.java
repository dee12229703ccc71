// Stand-in for Google sign-in's GoogleSignInAccount (a sign-in service): the picked account, with an
// ID token and a server auth code issued for the client id of the options.
package com.google.android.gms.auth.api.signin;

import android.accounts.Account;
import android.content.Intent;
import android.net.Uri;

import java.util.UUID;

public class GoogleSignInAccount {
    private final Intent data;
    private final String idToken;
    private final String serverAuthCode;

    GoogleSignInAccount(Intent data, GoogleSignInOptions options) {
        this.data = data;
        // In this stub the ID token and server auth code are unsigned strings built on the device;
        // Google sign-in returns tokens issued by Google's servers that can be verified.
        idToken = options.idTokenClientId == null ? null : options.idTokenClientId + "." + getId() + "." + UUID.randomUUID();
        serverAuthCode = options.serverClientId == null ? null : "4/" + UUID.randomUUID();
    }

    public Account getAccount() {
        return new Account(getEmail(), "com.google");
    }

    public String getEmail() {
        return data.getStringExtra("email");
    }

    public String getDisplayName() {
        return data.getStringExtra("displayName");
    }

    public String getId() {
        return data.getStringExtra("id");
    }

    public String getGivenName() {
        return data.getStringExtra("givenName");
    }

    public String getFamilyName() {
        return data.getStringExtra("familyName");
    }

    public Uri getPhotoUrl() {
        String url = data.getStringExtra("photoUrl");
        return url == null ? null : Uri.parse(url);
    }

    public String getIdToken() {
        return idToken;
    }

    public String getServerAuthCode() {
        return serverAuthCode;
    }
}
