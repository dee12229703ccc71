// Stand-in for Firebase Auth's FirebaseAuthInvalidCredentialsException (a sign-in service; not served).
package com.google.firebase.auth;

import com.google.firebase.FirebaseException;

public class FirebaseAuthInvalidCredentialsException extends FirebaseException {
    public FirebaseAuthInvalidCredentialsException(String errorCode, String message) {
        super(errorCode + ": " + message);
    }
}
