/*
 * Runs Firebase phone-number sign-in in two steps driven from JS. InitFirebasePhoneLogin must run
 * first to set the FirebaseAuth instance and the shared verification callbacks. Until then, or
 * until CoreLib_Firebase_FCM holds a token, both public steps reply RESULT_FAILED_NOT_READY.
 * FirebaseStartPhoneVerification sends the SMS, and onCodeSent replies with the verification id.
 * FirebaseVerifyPhoneWithCode then signs in with that id and the SMS code and replies with the
 * user's Firebase ID token. Every reply goes through one static callback slot that is cleared
 * after use, so each stored callback is answered at most once.
 */
package com.nortavo.corelib;

import static com.nortavo.corelib.CoreLib_Callback.*;

import android.app.Activity;
import android.util.Log;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSONObject;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseException;
import com.google.firebase.FirebaseTooManyRequestsException;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GetTokenResult;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthOptions;
import com.google.firebase.auth.PhoneAuthProvider;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;

import java.util.concurrent.TimeUnit;

public class CoreLib_Firebase_PhoneLogin {

	/**
	 * Shared by both steps and by the verification callbacks. Each new call overwrites it, so
	 * overlapping calls answer only the latest caller.
	 */
	public static UniJSCallback _curJSCB=null;
	private static PhoneAuthProvider.OnVerificationStateChangedCallbacks _curCallbacks=null;
    /**
     * Set by onCodeSent and used when the verify step is given no verification id.
     */
    private static String _curVerificationId=null;
    private static PhoneAuthProvider.ForceResendingToken _curResendToken=null;
    private static  FirebaseAuth _curAuth=null;




    /**
     * 返回数据给JS层，同时清空_curJSCB变量
     */
    private static void CallbackCodeResult(int code, String msg, JSONObject data){
		CallbackJsResult(code,msg,data,_curJSCB);
		_curJSCB=null;
	}


	public static void FirebaseStartPhoneVerification(String phoneNumer, Activity ctx, UniJSCallback jsCallback) {
		_curJSCB=jsCallback;
		if(IsFirebaseReady()==false){
			CallbackCodeResult(RESULT_FAILED_NOT_READY, "not ready", null);
			return;
		}

		// Verification waits up to 60 seconds for automatic SMS retrieval, and its results arrive
		// through the shared _curCallbacks built at init.
		PhoneAuthOptions options =
			PhoneAuthOptions.newBuilder(_curAuth).setPhoneNumber(phoneNumer)
			.setTimeout(60L, TimeUnit.SECONDS).setActivity(ctx).setCallbacks(_curCallbacks)
				.build();
		PhoneAuthProvider.verifyPhoneNumber(options);
	}


	/**
	 * verifyPhoneNumberWithCode
	 */
	public static void FirebaseVerifyPhoneWithCode(String vid, String smscode, Activity ctx, UniJSCallback jsCallback) {

		_curJSCB=jsCallback;
		if(IsFirebaseReady()==false){
			CallbackCodeResult(RESULT_FAILED_NOT_READY, "not ready", null);
			return;
		}

		// A null or empty vid falls back to the id saved by the last onCodeSent, so JS may omit it
		// after starting verification in this process.
		if(vid==null || vid.isEmpty()){
			vid= _curVerificationId;
		}
		PhoneAuthCredential credential = PhoneAuthProvider.getCredential(vid, smscode);
		_SignInWithPhoneAuthCredential(credential, ctx, "verifyPhoneNumberWithCode");
	}



	public static void InitFirebasePhoneLogin(Activity ctx){
		_curAuth = FirebaseAuth.getInstance();
		// Callback function.
		_curCallbacks = new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {

			// This callback will be invoked in two situations:
			// 1 - Instant verification. In some cases the phone number can be instantly
			//	 verified without needing to send or enter a verification code.
			// 2 - Auto-retrieval. On some devices Google Play services can automatically
			//	 detect the incoming verification SMS and perform verification without
			//	 user action.
			@Override
			public void onVerificationCompleted(@NonNull PhoneAuthCredential credential) {
			}

			// This callback is invoked in an invalid request for verification is made,
			// for instance if the the phone number format is not valid.
			@Override
			public void onVerificationFailed(@NonNull FirebaseException e) {
				Log.w(TAG, "onVerificationFailed", e);
				// Invalid credentials map to 8001, rate limiting to 8002 and anything else to
				// 8003, each carrying the exception message.
				if (e instanceof FirebaseAuthInvalidCredentialsException) {
					CallbackCodeResult(RESULT_CODE_PHONE_VERIFY_FAILED_INVALID_CREDENTIAL, e.getMessage(),  null);
				} else if (e instanceof FirebaseTooManyRequestsException) {
					CallbackCodeResult(RESULT_CODE_PHONE_VERIFY_FAILED_TOO_MANY_REQUEST, e.getMessage(),  null);
				}else{
					CallbackCodeResult(RESULT_CODE_PHONE_VERIFY_FAILED_OTHER, e.getMessage(),  null);
				}
			}

			@Override
			public void onCodeSent(@NonNull String verificationId, @NonNull PhoneAuthProvider.ForceResendingToken token) {
				Log.d(TAG, "onCodeSent:" + verificationId);
				_curVerificationId=verificationId;
				_curResendToken=token;

				JSONObject jsData=new JSONObject();
				jsData.put("verificationId",verificationId);
				jsData.put("resendToken",token);
				// Replying here clears the slot. The later auto-retrieval timeout then finds no
				// callback, unless a new call has stored one, in which case that caller receives
				// RESULT_FAILED_TIMEOUT.
				CallbackCodeResult(RESULT_CODE_SUCCESS,"",jsData);
			}

            @Override
            public void onCodeAutoRetrievalTimeOut(@NonNull String s) {
                super.onCodeAutoRetrievalTimeOut(s);
                CallbackCodeResult(RESULT_FAILED_TIMEOUT,"",null);
            }
        };
	}



	/**
	 * 返回FirebaseAuth是否已经准备好可以使用了
	 */
	private static boolean IsFirebaseReady(){
		if(_curAuth==null || _curCallbacks==null || CoreLib_Firebase_FCM.HasFCMToken()==false){
			return false;
		}
		return true;
	}


	/**
	 * 登录认证
	 */
	private static void _SignInWithPhoneAuthCredential(PhoneAuthCredential credential, Activity ctx, final String from) {
		// The listener is tied to ctx, so it is dropped if that activity stops before sign-in
		// completes, and then no reply is sent.
		_curAuth.signInWithCredential(credential)
			.addOnCompleteListener(ctx, new OnCompleteListener<AuthResult>() {
				@Override
				public void onComplete(@NonNull Task<AuthResult> task) {
					if (task.isSuccessful()) {
						// Sign in success
						Log.d(TAG, "_SignInWithPhoneAuthCredential:success");
						AuthResult authResult=task.getResult();
						FirebaseUser user =authResult.getUser();
                        // A successful sign-in that yields no user is treated as an unknown
                        // failure.
                        if(user==null){
                            CallbackCodeResult(RESULT_FAILED_UNKNOWN,"",null);
							return;
                        }

						// false reads the current ID token without forcing a refresh; its token
						// string is the success payload.
						user.getIdToken(false).addOnCompleteListener(new OnCompleteListener<GetTokenResult>() {
                            @Override
                            public void onComplete(@NonNull Task<GetTokenResult> task) {

								if (task.isSuccessful()) {
									String idToken = task.getResult().getToken();
									JSONObject jsObj=new JSONObject();
									jsObj.put("idToken",idToken);
									CallbackCodeResult(RESULT_CODE_SUCCESS,"",jsObj);
								} else {
									CallbackCodeResult(RESULT_FAILED_UNKNOWN,"",null);
								}
                            }
														});

					} else {
						// Sign in failed
						Log.w(TAG, "_SignInWithPhoneAuthCredential:failure", task.getException());
						JSONObject jsObj=new JSONObject();
						// errorFrom tells JS which step failed. Here it is always
						// verifyPhoneNumberWithCode, because FirebaseVerifyPhoneWithCode is the
						// only caller.
						jsObj.put("errorFrom",from);
						CallbackCodeResult(RESULT_CDODE_PHONE_AUTH_INVALID_CREDENTIAL, task.getException().toString(), jsObj);
					}
				}
			});
	}
}
