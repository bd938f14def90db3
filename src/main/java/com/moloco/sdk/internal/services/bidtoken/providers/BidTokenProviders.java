/*
 * Defines the combined signal provider used for bid tokens and a factory that assembles it. create
 * wraps ten signal providers in a CompositeProvider. They cover locale, platform, activity
 * manager, context, metrics, memory, network, app, screen and audio, and each is wired to its
 * dependency from ServiceLocator.
 */
package com.moloco.sdk.internal.services.bidtoken.providers;

import com.moloco.sdk.internal.services.bidtoken.PlatformInfo;
import com.moloco.sdk.service_locator.ServiceLocator;

import kotlin.collections.w_2;

import org.jetbrains.annotations.NotNull;

public interface BidTokenProviders extends SignalProvider<ProviderSignal> {
   @NotNull
   ProviderFactory factory = ProviderFactory.INSTANCE;

   final class ProviderFactory {
      public static final ProviderFactory INSTANCE = new ProviderFactory();

      @NotNull
      public final BidTokenProviders create() {
         return new CompositeProvider(w_2.throw_(new SignalProvider[]{
               new LocaleSignalProvider(),
               new PlatformSignalProvider(new PlatformInfo()),
               new ActivityManagerSignalProvider(ServiceLocator.PlatformModule.INSTANCE.getActivityManager()),
               new ContextSignalProvider(ServiceLocator.INSTANCE.getContext()),
               new MetricsSignalProvider(ServiceLocator.NetworkModule.INSTANCE.getMetrics()),
               new MemorySignalProvider(ServiceLocator.DeviceModule.INSTANCE.getMemoryInfo()),
               new NetworkSignalProvider(ServiceLocator.PlatformModule.INSTANCE.getNetworkInfo()),
               new AppSignalProvider(ServiceLocator.DeviceModule.INSTANCE.getAppInfo(), ServiceLocator.DeviceModule.INSTANCE.getAppState()),
               new ScreenSignalProvider(ServiceLocator.DeviceModule.INSTANCE.getScreenInfo()),
               new AudioSignalProvider(ServiceLocator.DeviceModule.INSTANCE.getAudioInfo())
         }));
      }
   }
}
