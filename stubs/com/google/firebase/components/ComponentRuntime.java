// Stand-in for firebase-components' ComponentRuntime: takes each registrar handed to it and logs it.
package com.google.firebase.components;

import android.util.Log;

public class ComponentRuntime {
    public static void access$4600(ComponentRegistrar registrar) {
        Log.i("ComponentRuntime", "registrar " + registrar);
    }
}
