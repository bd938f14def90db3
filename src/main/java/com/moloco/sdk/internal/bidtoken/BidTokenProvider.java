/*
 * Suspending contract that builds a bid token from one String argument. It completes its
 * continuation with a Result typed over BidTokenTtl and BidTokenError.
 */
package com.moloco.sdk.internal.bidtoken;

import com.moloco.sdk.internal.BidTokenError;
import com.moloco.sdk.internal.Result;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import z7.Continuation;

public interface BidTokenProvider {
    @Nullable
    Object createToken(@NotNull String str, @NotNull Continuation<? super Result<BidTokenTtl, BidTokenError>> continuation);
}
