/*
 * Contract for reading configuration: values by section name, key presence by path, typed lookups
 * by class with a fallback, and registering a listener typed as SdkError.
 */
package com.moloco.sdk.internal.services.config;

import com.moloco.sdk.SdkError;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ConfigService {
   void addListener(@NotNull SdkError callback);

   <T> T getOrDefault(@NotNull Class<T> cls, T t);

   /**
    * Nullable, so callers must handle a section with no value.
    */
   @Nullable
   String getValue(@NotNull String sectionName);

   boolean hasKey(@NotNull String sectionPath);
}
