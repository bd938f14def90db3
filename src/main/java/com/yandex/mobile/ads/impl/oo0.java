/*
 * Holds one dispatcher, fetched once at class load; b() returns it and a() returns a new scope
 * combining a new job with it.
 */
package com.yandex.mobile.ads.impl;

import org.jetbrains.annotations.NotNull;

public final class oo0 {

    @NotNull
    private static final async.TaskDispatcher a = async.DispatcherSource.dispatcher();

    @NotNull
    public static async.TaskScope a() {
        return async.ScopeFactory.createScope(async.JobFactory.createJob(null, 1, null).plus(a));
    }

    @NotNull
    public static async.TaskDispatcher b() {
        return a;
    }
}
