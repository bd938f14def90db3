/*
 * Callback for an operation that either succeeds with no value or fails with a non-null exception.
 */
package com.moloco.sdk.acm;

import org.jetbrains.annotations.NotNull;

public interface ResultCallback {
    void onError(@NotNull Exception exc);

    void onSuccess();
}
