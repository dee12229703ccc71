// Stand-in for Google sign-in's GoogleSignInOptions (a sign-in service): keeps the client id.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions();
    String idTokenClientId;
    String serverClientId;
    boolean email;

    public static class Builder {
        private final GoogleSignInOptions options = new GoogleSignInOptions();

        public Builder(GoogleSignInOptions base) {
            options.idTokenClientId = base.idTokenClientId;
            options.serverClientId = base.serverClientId;
            options.email = base.email;
        }

        public Builder requestIdToken(String clientId) {
            options.idTokenClientId = clientId;
            return this;
        }

        public Builder requestServerAuthCode(String clientId) {
            options.serverClientId = clientId;
            return this;
        }

        public Builder requestEmail() {
            options.email = true;
            return this;
        }

        /**
         * This returns the builder's own object, so later builder calls still change it; Google's
         * builder returns a new options object.
         */
        public GoogleSignInOptions build() {
            return options;
        }
    }
}
