// Stand-in for Firebase Auth (a sign-in service; not served): phone sign-in checks the code that
// PhoneAuthProvider sent for that verification id.
package com.google.firebase.auth;

import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

public class FirebaseAuth {
    private static final FirebaseAuth instance = new FirebaseAuth();
    /** verification id -> {phone number, sms code} */
    final Map<String, String[]> sentCodes = new HashMap<>();

    public static FirebaseAuth getInstance() {
        return instance;
    }

    public Task<AuthResult> signInWithCredential(PhoneAuthCredential credential) {
        String[] sent = sentCodes.get(credential.verificationId);
        if (sent == null || !sent[1].equals(credential.smsCode)) {
            return Tasks.forException(new FirebaseAuthInvalidCredentialsException("ERROR_INVALID_VERIFICATION_CODE",
                    "The sms verification code used to create the phone auth credential is invalid."));
        }
        Log.i("FirebaseAuth", "signInWithCredential " + sent[0]);
        return Tasks.forResult(new AuthResult(new FirebaseUser(sent[0])));
    }
}
