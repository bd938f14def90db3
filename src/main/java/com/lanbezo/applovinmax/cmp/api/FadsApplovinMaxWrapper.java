package com.lanbezo.applovinmax.cmp.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import com.lanbezo.applovinmax.cmp.FAdsApplovinMaxSettings;


import app.consent4.AppLovinConsentInitializer;
import app.consent4.ConsentInitializer;

import org.jetbrains.annotations.NotNull;

import java.util.function.Consumer;
import services.ServiceLocator;

/**
 * Class that holds the SDK instance
 */
public final class FadsApplovinMaxWrapper {

    /*
     * static instance of proxy consent class
     * */
    @Nullable
    protected static volatile FadsApplovinMaxWrapper fdsWrapper;

    /*
     * static instance of consent initializer
     * */
    @Nullable
    protected static volatile ConsentInitializer fadsSDK;

    /**
     * instance for handler
     */
    @Nullable
    protected static volatile Handler handler;

    /**
     * Protected constructor to restrict constructor access
     */
    protected FadsApplovinMaxWrapper() { }


    //------------------- Delegates ---------------------------------
    /**
     * Delegate for Ads Callbacks
     */
    @Nullable
    private static volatile FAdsApplovinMaxDelegate fAdsApplovinMaxDelegate;

    /**
     * The delegate is stored later, from the main-thread handler, so reading it right after this
     * call may still return the previous delegate.
     */
    public static void FAdsConsentSetDelegate(FAdsApplovinMaxDelegate newDelegate) {
        runOnUiThread(() -> {
            setFAdsApplovinMaxDelegate(newDelegate);
            return Unit.INSTANCE;
        });
    }

    @Nullable
    public static FAdsApplovinMaxDelegate getFAdsApplovinMaxDelegate() {
        return FadsApplovinMaxWrapper.fAdsApplovinMaxDelegate;
    }

    //------------------- end Delegates -----------------------------

    private static void setFAdsApplovinMaxDelegate(@Nullable FAdsApplovinMaxDelegate fAdsApplovinMaxDelegate) {
        FadsApplovinMaxWrapper.fAdsApplovinMaxDelegate = fAdsApplovinMaxDelegate;
    }

    // Helpers

    private static Handler handlerInstance() {
        // The handler is bound to the main looper and created on first use; callers reach it
        // through the synchronized runOnUiThread.
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        return handler;
    }

    /**
     * Method that initialized the instance.
     */
    private synchronized static void initWrapperClass() {
        // Creates the single wrapper instance once; later calls keep the existing one.
        if (fdsWrapper == null) {
            fdsWrapper = new FadsApplovinMaxWrapper();
        }
    }

    /**
     * Method that makes sure that the SDK instance is exists.
     *
     * @param callback success function
     */
    private synchronized static void safeCallSDK(@NotNull Consumer<ConsentInitializer> callback) {
        // Does nothing while no initializer exists, so calls made before initialization are
        // dropped, not queued.
        if (fadsSDK != null) {
            callback.accept(fadsSDK);
        }
    }

    protected synchronized static void runOnUiThread(@NotNull Function0<Unit> action) {
        if (handlerInstance() != null) {
            // The action's return value is ignored; only its side effects run, later, on the main
            // thread.
            handlerInstance().post(action::invoke);
        }
    }

    /**
     * Method that initialize the SDK.
     *
     * @param activity context used to obtain the services
     * @param settings optional settings
     * @param callback callback passed to the initializer
     */
    public synchronized static void FAdsInitializeApplovinMax(@NonNull Context activity, String APP_LOVIN_SDK_KEY, String ADMOB_ADS_UNIT_REWARDED, @Nullable FAdsApplovinMaxSettings settings, Function0<Unit> callback) {
        // The whole setup runs on the main thread. The synchronized modifier only guards the
        // posting, not the setup work.
        FadsApplovinMaxWrapper.runOnUiThread(() -> {

            //Check if the initializer was already created.
            if (fadsSDK == null) {
                initWrapperClass();

                // Initialize the SDK object and take the Initializer out.
                fadsSDK = new AppLovinConsentInitializer(
                        ServiceLocator.Companion.get(activity)
                );
            }

            // Runs on every call. Repeated calls reuse one initializer but call initialize again
            // with the new arguments.
            FadsApplovinMaxWrapper.safeCallSDK(initializer -> initializer.initialize(
                    APP_LOVIN_SDK_KEY,
                    ADMOB_ADS_UNIT_REWARDED,
                    settings,
                    callback
            ));
            return Unit.INSTANCE;
        });
    }

    /**
     * Checks if any consent / advise was saved locally.
     *
     * @param activity activity that wraps the current context.
     * @return result of check.
     */
    public synchronized static boolean isAnyConsentExistsOnDisk(@NonNull Context activity) {
        try {
            // Any failure, including in the service lookup, is reported as no stored consent.
            return ServiceLocator.Companion.get(activity).getConsentManager().isConsentSet();
        } catch (Throwable e) {
            return false;
        }
    }
}
