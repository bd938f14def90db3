/*
 * Suspending contract that initializes with an app key and an optional MediationInfo. It completes
 * with a Result typed over SdkError and SdkInitData.
 */
package com.moloco.sdk.internal.services.init;

import com.moloco.sdk.SdkError;
import com.moloco.sdk.internal.Result;
import com.moloco.sdk.publisher.MediationInfo;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import z7.Continuation;

public interface InitService {
   @Nullable
   Object initialize(@NotNull String appKey, @Nullable MediationInfo mediationInfo, @NotNull Continuation<? super Result<SdkError, SdkInitData>> continuation);
}
