// Stand-in for the uni-app runtime: the base of a JS module. The runtime sets mUniSDKInstance and
// forwards the page's Activity results to onActivityResult.
package io.dcloud.feature.uniapp.common;

import android.content.Intent;

import io.dcloud.feature.uniapp.UniSDKInstance;

public abstract class UniModule {
    public UniSDKInstance mUniSDKInstance;

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
