/*
 * Suspending contract for running initialization and returning a Result typed over SdkError and
 * SdkInitData, plus a reset hook for tests.
 */
package com.moloco.sdk.internal.services.init;

import androidx.annotation.VisibleForTesting;

import com.moloco.sdk.SdkError;
import com.moloco.sdk.internal.Result;
import com.moloco.sdk.publisher.MediationInfo;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import coroutines.Unit;

import z7.Continuation;

public interface Initializer {

   /**
    * Unlike InitService.initialize, mediationInfo is non-null here, so callers without one must
    * supply a value first.
    */
   @Nullable
   Object initialize(@NotNull String appKey, @NotNull MediationInfo mediationInfo, @NotNull Continuation<? super Result<SdkError, SdkInitData>> continuation);

   /**
    * Marked VisibleForTesting, so production code is not meant to call it. It completes with Unit
    * once the reset is done.
    */
   @VisibleForTesting(otherwise = 5)
   @Nullable
   Object resetForTesting(@NotNull Continuation<? super Unit> continuation);
}
