package com.lanbezo.admobmediation;

/**
 * Callback without arguments or result.
 */
@FunctionalInterface
public interface VoidCallback {
    /**
     * Being a functional interface, this can be supplied as a lambda or method reference.
     */
    void invoke();
}
