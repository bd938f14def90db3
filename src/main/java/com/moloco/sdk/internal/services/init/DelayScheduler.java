/*
 * Suspending contract with two operations: wait a given number of milliseconds, or send an
 * SdkInitData after such a delay. Both complete with Unit.
 */
package com.moloco.sdk.internal.services.init;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import coroutines.Unit;

import z7.Continuation;

public interface DelayScheduler {
   @Nullable
   Object delay(long delayMillis, @NotNull Continuation<? super Unit> continuation);

   @Nullable
   Object sendAfterDelay(@NotNull SdkInitData result, long delayMillis, @NotNull Continuation<? super Unit> continuation);
}
