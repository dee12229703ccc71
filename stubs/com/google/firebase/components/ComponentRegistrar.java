// Stand-in for firebase-components' ComponentRegistrar: no served firebase-components has the
// ComponentRuntime member that this project calls.
package com.google.firebase.components;

public interface ComponentRegistrar {
}
