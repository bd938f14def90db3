/*
 * Single no-argument callback, used as the action a fail-to-show timer runs.
 */
package com.lanbezo.applovinmax;

@FunctionalInterface
public interface Action {
    void invoke();
}
