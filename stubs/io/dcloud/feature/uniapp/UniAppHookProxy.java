// Stand-in for the uni-app runtime (the host that loads this plugin): the hooks class it calls at app start.
package io.dcloud.feature.uniapp;

import android.app.Application;

public interface UniAppHookProxy {
    void onCreate(Application application);

    void onSubProcessCreate(Application application);
}
