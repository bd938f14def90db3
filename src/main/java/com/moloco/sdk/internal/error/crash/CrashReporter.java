/*
 * Suspending contract to send pending crashes; it completes with Unit, so callers learn only that
 * it finished.
 */
package com.moloco.sdk.internal.error.crash;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import coroutines.Unit;

import z7.Continuation;

public interface CrashReporter {
   @Nullable
   Object sendPendingCrashes(@NotNull Continuation<? super Unit> continuation);
}
