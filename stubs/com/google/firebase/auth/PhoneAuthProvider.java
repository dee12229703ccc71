// Stand-in for Firebase Auth's PhoneAuthProvider (a sign-in service; not served): the "SMS" with the
// code is written to the log, which stands for the phone.
package com.google.firebase.auth;

import android.util.Log;

import androidx.annotation.NonNull;

import com.google.firebase.FirebaseException;

import java.security.SecureRandom;
import java.util.Locale;
import java.util.UUID;

public class PhoneAuthProvider {
    private static final SecureRandom random = new SecureRandom();

    public static void verifyPhoneNumber(PhoneAuthOptions options) {
        String phone = options.phoneNumber;
        if (phone == null || !phone.matches("\\+[1-9][0-9]{6,14}")) {
            options.callbacks.onVerificationFailed(new FirebaseAuthInvalidCredentialsException("ERROR_INVALID_PHONE_NUMBER",
                    "The format of the phone number provided is incorrect: " + phone));
            return;
        }
        String verificationId = UUID.randomUUID().toString();
        String code = String.format(Locale.ROOT, "%06d", random.nextInt(1000000));
        options.auth.sentCodes.put(verificationId, new String[]{phone, code});
        // In this stub the code goes only to the log; Firebase sends it by SMS from its servers
        // and may verify instantly by calling onVerificationCompleted, which never happens here.
        Log.i("SMS", "to " + phone + ": your verification code is " + code);
        options.callbacks.onCodeSent(verificationId, new ForceResendingToken());
    }

    public static PhoneAuthCredential getCredential(String verificationId, String smsCode) {
        return new PhoneAuthCredential(verificationId, smsCode);
    }

    public static class ForceResendingToken {
    }

    public abstract static class OnVerificationStateChangedCallbacks {
        public abstract void onVerificationCompleted(@NonNull PhoneAuthCredential credential);

        public abstract void onVerificationFailed(@NonNull FirebaseException e);

        public void onCodeSent(@NonNull String verificationId, @NonNull ForceResendingToken token) {
        }

        public void onCodeAutoRetrievalTimeOut(@NonNull String verificationId) {
        }
    }
}
