// Stand-in for the Play Install Referrer client (the Play Store app is not here): it connects and
// reports an organic Play install.
package com.android.installreferrer.api;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

public class InstallReferrerClient {
    private static final String TAG = "InstallReferrerClient";
    private final Context context;

    private InstallReferrerClient(Context context) {
        this.context = context;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public void startConnection(InstallReferrerStateListener listener) {
        Log.i(TAG, "startConnection");
        listener.onInstallReferrerSetupFinished(InstallReferrerResponse.OK);
    }

    public ReferrerDetails getInstallReferrer() throws PackageManager.NameNotFoundException {
        long installed = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime;
        // A fixed organic referrer and a zero click time, unlike the real client, which returns
        // what Play recorded.
        return new ReferrerDetails("utm_source=google-play&utm_medium=organic", 0, installed / 1000, false);
    }

    public void endConnection() {
        Log.i(TAG, "endConnection");
    }

    public @interface InstallReferrerResponse {
        int OK = 0;
        int SERVICE_UNAVAILABLE = 1;
        int FEATURE_NOT_SUPPORTED = 2;
    }

    public static class Builder {
        private final Context context;

        Builder(Context context) {
            this.context = context;
        }

        public InstallReferrerClient build() {
            return new InstallReferrerClient(context);
        }
    }
}
