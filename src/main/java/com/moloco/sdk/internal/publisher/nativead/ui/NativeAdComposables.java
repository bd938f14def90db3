/*
 * Exposes the overlay composable lambda, taken once from ComposableSingletons at class load, and
 * the getter returns that same lambda each time. The lambda takes a BoxScope receiver, a Boolean
 * and a Function0 callback. Its last two parameters are the Composer and Integer that Compose
 * passes to composable lambdas.
 */
package com.moloco.sdk.internal.publisher.nativead.ui;

import androidx.compose.foundation.layout.BoxScope;
import androidx.compose.runtime.Composer;

import functions.Function0;
import functions.Function5;

import org.jetbrains.annotations.NotNull;

import coroutines.Unit;

public final class NativeAdComposables {

   @NotNull
   public static final Function5<BoxScope, Boolean, Function0<Unit>, Composer, Integer, Unit> overlayContent = ComposableSingletons.INSTANCE.getOverlayContent();

   @NotNull
   public static final Function5<BoxScope, Boolean, Function0<Unit>, Composer, Integer, Unit> getOverlayContent() {
      return overlayContent;
   }
}
