// Stand-in for the uni-app runtime: hands a result back to the JS caller.
package io.dcloud.feature.uniapp.bridge;

public interface UniJSCallback {
    void invoke(Object data);
}
