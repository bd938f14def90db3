/*
 * Contract with two paths: logError takes two strings plus ErrorMetadata, and report takes a
 * Throwable directly.
 */
package com.moloco.sdk.internal.error.api;

import com.moloco.sdk.internal.error.ErrorMetadata;

import org.jetbrains.annotations.NotNull;

public interface ErrorLogger {
   void logError(@NotNull String str, @NotNull String str2, @NotNull ErrorMetadata errorMetadata);

   void report(@NotNull Throwable th);
}
