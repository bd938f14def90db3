/*
 * Lists the three initialization states: finished, in progress and not started.
 */
package com.moloco.sdk.acm;

public enum InitState {
    INITIALIZED,
    INITIALIZING,
    UNINITIALIZED
}
