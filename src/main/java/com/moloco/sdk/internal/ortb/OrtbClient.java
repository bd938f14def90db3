/*
 * Suspending contract that sends a bid request given as one String. It completes with a Result
 * typed over BidResponse and Exception.
 */
package com.moloco.sdk.internal.ortb;

import com.moloco.sdk.internal.Result;
import com.moloco.sdk.internal.ortb.model.BidResponse;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import z7.Continuation;

public interface OrtbClient {
   @Nullable
   Object sendBidRequest(@NotNull String str, @NotNull Continuation<? super Result<BidResponse, Exception>> continuation);
}
