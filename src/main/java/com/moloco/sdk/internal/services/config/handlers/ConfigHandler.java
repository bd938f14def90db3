/*
 * Contract pairing a target Class with a handle method that turns an SdkError value into a
 * non-null object.
 */
package com.moloco.sdk.internal.services.config.handlers;

import com.moloco.sdk.SdkError;

import org.jetbrains.annotations.NotNull;

public interface ConfigHandler {
   @NotNull
   Class<?> getType();

   @NotNull
   Object handle(@NotNull SdkError value);
}
