/*
 * Static facade that runs consent operations on the main thread by posting them to a lazily
 * created Handler on the main looper. FAdsKitConsentInitialize creates the CMP SDK on its first
 * posted run, records the ad unit in FadsWrapperState and then calls the SDK; later calls reuse
 * the same instance. FAdsKitConsentSetDelegate posts storing the delegate in FadsWrapperState.
 * Calls made through safeCallSDK are skipped while no SDK instance exists.
 */
package com.almedex.fadskit.sdk.cmp.api;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.almedex.fadskit.sdk.api.FAdsKitConsentDelegate;
import com.almedex.fadskit.sdk.cmp.FadsKitCmpSDK;
import com.almedex.fadskit.sdk.cmp.IFadsKitCmpSDK;
import com.almedex.fadskit.sdk.cmp.injection.CmpServiceLocator;
import com.almedex.fadskit.sdk.common.SafeCallFunctionParameter;
import com.almedex.fadskit.sdk.initialization.FadsWrapperState;
import com.almedex.fadskit.sdk.logs.LogManager;
import com.almedex.fadskit.sdk.logs.LogMessages;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class FadsKitCmpWrapper {
    /**
     * Shared by every static call; volatile so a value written on one thread is visible on others.
     */
    @Nullable
    protected static volatile Handler handler;
    @Nullable
    protected static volatile FadsKitCmpWrapper fdsWrapper;
    @Nullable
    protected static volatile IFadsKitCmpSDK fadsKitSDK;

    protected FadsKitCmpWrapper() {
        // instantiated only through initWrapperClass().
    }

    /**
     * sets an AD unit Id (for CMP), initializes SDK. This is async
     * operation, run on the main thread.
     *
     * @param context   Activity context
     * @param cmpAdUnit CMP AD unit Id
     */
    public static void FAdsKitConsentInitialize(@NonNull final Activity context,
                                                @Nullable final String cmpAdUnit) {
        // The null check and creation run inside the posted task on the main thread, so calls
        // posted one after another create at most one SDK.
        runOnUiThread(() -> {
            if (fadsKitSDK == null) {
                initWrapperClass();
                IFadsKitCmpSDK cmpSdk = new FadsKitCmpSDK(CmpServiceLocator.Companion.instance(context));
                fadsKitSDK = cmpSdk;
            }
            FadsWrapperState.setApConsentAdUnit(cmpAdUnit);
            safeCallSDK(s -> s.fAdsKitConsentInitialize(cmpAdUnit));
            return Unit.INSTANCE;
        });
    }

    /**
     * sets {@link FAdsKitConsentDelegate} delegate, on the main thread.
     *
     * @param delegate - delegate to handle consent change
     */
    public static void FAdsKitConsentSetDelegate(FAdsKitConsentDelegate delegate) {
        // The delegate is stored even when no SDK has been created yet; posts run in submission
        // order, so it lands after any earlier initialize task.
        runOnUiThread(() -> {
            FadsWrapperState.setFAdsKitConsentSetDelegate(delegate);
            return Unit.INSTANCE;
        });
    }

    private static Handler handlerInstance() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        return handler;
    }

    protected static void initWrapperClass() {
        if (fdsWrapper == null) {
            FadsKitCmpWrapper kitWrapper = new FadsKitCmpWrapper();
            fdsWrapper = kitWrapper;
        }
    }

    /**
     * Does nothing when the SDK is still null, for example before the first initialize task has
     * run.
     */
    protected static void safeCallSDK(SafeCallFunctionParameter<IFadsKitCmpSDK> safeCallFunctionParameter) {
        if (fadsKitSDK != null) {
            safeCallFunctionParameter.run(fadsKitSDK);
        }
    }

    /**
     * The runnable executes later on the main looper, so the caller returns before it runs and the
     * OK message is logged right after posting.
     */
    protected static void runOnUiThread(Function0<Unit> runnable) {
        if (handlerInstance() != null) {
            handlerInstance().post(runnable::invoke);
            LogManager.Companion.log(LogMessages.ACTIVITY_IS_OK.getText());
        } else {
            LogManager.Companion.log(LogMessages.ACTIVITY_IS_NULL.getText());
        }
    }

}
