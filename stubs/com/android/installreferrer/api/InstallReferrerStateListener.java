// Stand-in for the Play Install Referrer client's InstallReferrerStateListener (the Play Store app is not here).
package com.android.installreferrer.api;

public interface InstallReferrerStateListener {
    void onInstallReferrerSetupFinished(int responseCode);

    void onInstallReferrerServiceDisconnected();
}
