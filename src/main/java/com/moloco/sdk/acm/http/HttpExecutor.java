/*
 * Suspending contract for executing a MetricsData request. The caller passes a Function1 over l_2
 * and a continuation, and a result typed s_2<String> comes back through that continuation or is
 * returned directly.
 */
package com.moloco.sdk.acm.http;

import c7.l_2;

import functions.Function1;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import coroutines.Unit;
import coroutines.s_2;

import z7.Continuation;

public interface HttpExecutor {
    @Nullable
    Object execute(@NotNull MetricsData metricsData, @NotNull Function1<? super l_2, Unit> function1, @NotNull Continuation<? super s_2<String>> continuation);
}
