/*
 * Supplies a fixed ComponentRegistrar through the Provider interface: each get passes it to a
 * static ComponentRuntime method, then returns that same instance.
 */
package com.google.firebase.components;

import com.google.firebase.inject.Provider;

public final class ComponentRegistrarProvider implements Provider {
    public final ComponentRegistrar registrar;

    public ComponentRegistrarProvider(ComponentRegistrar componentRegistrar) {
        this.registrar = componentRegistrar;
    }

    public final Object get() {
        ComponentRuntime.access$4600(registrar);
        return registrar;
    }
}
