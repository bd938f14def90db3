/*
 * Static entry point that creates one SDK instance and forwards initialization and delegate
 * changes to it on the main thread. Both public setters post their work through a lazily created
 * main-looper Handler, so they return before the work runs, and the posted work runs in posting
 * order. The SDK is built once from the consent store for the given context. Later initialization
 * calls reuse it and call initialize again with their own arguments.
 */
package com.almedex.applovinmax.cmp.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.almedex.applovinmax.cmp.FAdsApplovinMaxSettings;

import core.ConsentStoreProvider;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import sdk.FadsSdk;
import sdk.FadsSdkImpl;

public final class FadsApplovinMaxWrapper {
    @Nullable
    protected static volatile FadsApplovinMaxWrapper fdsWrapper;
    @Nullable
    protected static volatile FadsSdk fadsSDK;
    @Nullable
    private static volatile FAdsApplovinMaxDelegate fAdsApplovinMaxDelegate;
    @Nullable
    protected static volatile Handler handler;

    protected FadsApplovinMaxWrapper() { }

    public static void FAdsConsentSetDelegate(FAdsApplovinMaxDelegate delegateToSet) {
        // The assignment happens on a later main-loop pass, so getFAdsApplovinMaxDelegate called
        // right after this may still return the previous delegate.
        runOnUiThread(() -> {
            setFAdsApplovinMaxDelegate(delegateToSet);
            return Unit.INSTANCE;
        });
    }

    /** init with listener*/
    public static synchronized void FAdsInitializeApplovinMax(
            @NonNull final Context appContext,
            final String bidMap,
            final String unitMap,
            @Nullable FAdsApplovinMaxSettings applovinMaxSettings,
            Function0 initializationCallback
    ) {

        runOnUiThread(() -> {
            // Only the first posted call constructs the SDK; the context passed to later calls is
            // not used for it.
            if (fadsSDK == null) {
                initWrapperClass();
                fadsSDK = new FadsSdkImpl(ConsentStoreProvider.INSTANCE.get(appContext));
            }
            safeCallSDK(sdk -> sdk.initialize(bidMap, unitMap, applovinMaxSettings, initializationCallback));
            return Unit.INSTANCE;
        });
    }

    @Nullable
    public static FAdsApplovinMaxDelegate getFAdsApplovinMaxDelegate() {
        return fAdsApplovinMaxDelegate;
    }

    private static Handler handlerInstance() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        return handler;
    }

    private static synchronized void initWrapperClass() {
        if (fdsWrapper == null) {
            fdsWrapper = new FadsApplovinMaxWrapper();
        }
    }

    /**
     * Reads the consent store on the caller's thread, and any Throwable is reported as false.
     */
    public static synchronized boolean isAnyConsentExistsOnDisk(@NonNull final Context appContext) {
        boolean result = false;
        try {
            result = ConsentStoreProvider.INSTANCE.get(appContext).getConsentStorage().isAnyConsentExists();
        } catch (Throwable t) {
            result = false;
        }
        return result;
    }

    protected static synchronized void runOnUiThread(Function0 action) {
        if (handlerInstance() != null) {
            handlerInstance().post(action::invoke);
        }
    }

    private static synchronized void safeCallSDK(final core.SdkAction<FadsSdk> sdkAction) {
        // Calls made before the SDK exists are skipped, not queued.
        if (fadsSDK != null) {
            sdkAction.call(fadsSDK);
        }
    }

    private static void setFAdsApplovinMaxDelegate(@Nullable FAdsApplovinMaxDelegate fAdsApplovinMaxDelegate) {
        FadsApplovinMaxWrapper.fAdsApplovinMaxDelegate = fAdsApplovinMaxDelegate;
    }
}
