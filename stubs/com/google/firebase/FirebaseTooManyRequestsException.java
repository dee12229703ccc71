// Stand-in for Firebase's FirebaseTooManyRequestsException (Google's servers are not here).
package com.google.firebase;

public class FirebaseTooManyRequestsException extends FirebaseException {
    public FirebaseTooManyRequestsException(String message) {
        super(message);
    }
}
