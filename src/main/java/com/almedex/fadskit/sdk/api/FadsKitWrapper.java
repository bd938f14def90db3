/*
 * Static entry points to the ad SDK: each call is posted to the main thread, records its setting
 * in FadsWrapperState, then forwards it to the FadsKitSDK through safeCallSDK, which does nothing
 * while no SDK exists. FAdsKitInitialize creates a FadsKitController on first use and subscribes
 * to a clear event, which nulls the SDK, the wrapper instance and the handler and clears
 * FadsWrapperState, so the next initialize builds everything afresh. The ready-state getters read
 * the SDK on the calling thread instead and return -1 without one. Because work is queued on the
 * main looper in call order, a setter called before FAdsKitInitialize runs before the SDK exists
 * and only updates FadsWrapperState.
 */
package com.almedex.fadskit.sdk.api;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.Nullable;

import com.almedex.fadskit.sdk.common.SafeCallFunctionParameter;
import com.almedex.fadskit.sdk.initialization.FadsKitController;
import com.almedex.fadskit.sdk.initialization.FadsKitSDK;
import com.almedex.fadskit.sdk.initialization.FadsWrapperState;
import com.almedex.fadskit.sdk.injection.FadsKitServiceLocator;
import com.almedex.fadskit.sdk.logs.LogManager;
import com.almedex.fadskit.sdk.logs.LogMessages;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class FadsKitWrapper{

    public static final String FADSKIT_VERSION = "1.8.9";

    @Nullable
    protected static volatile FadsKitWrapper fdsWrapper;
    /**
     * Volatile because the ready-state getters read it off the main thread; it is null before
     * initialization and after the clear event.
     */
    @Nullable
    protected static volatile FadsKitSDK fadsKitSDK;
    /**
     * Created lazily on the main looper and nulled by the clear event; the next call creates a new
     * one.
     */
    @Nullable
    protected static volatile Handler handler;

    protected FadsKitWrapper() { }

    //Wrapper methods
    public static void FAdsKitBannerEnable(final Activity activity,boolean enable) {
        runOnUiThread(() -> {
            FadsWrapperState.setFAdsKitBannerEnable(enable);
            safeCallSDK(sdk -> sdk.fAdsKitBannerEnable(activity, enable));
            return Unit.INSTANCE;
        });
    }

    public static void FAdsKitBannerSetVisible(final Activity activity,final boolean visible, @Nullable final String placement, @Nullable final String subPlacement) {
        runOnUiThread(() -> {
            // Visibility and placement are recorded even when no SDK exists yet.
            FadsWrapperState.fAdsKitBannerSetVisible(visible, placement);
            safeCallSDK(sdk -> {
                if (visible) {
                    sdk.showBanner(activity, placement, subPlacement);
                } else {
                    sdk.hideBanner(placement, subPlacement);
                }
            });
            return Unit.INSTANCE;
        });
    }

    public static void FAdsKitEnableLogs(final boolean enable) {
        runOnUiThread(() -> {
            FadsWrapperState.setFAdsKitEnableLogs(enable);
            safeCallSDK(sdk -> sdk.fAdsKitEnableLogs(enable));
            return Unit.INSTANCE;
        });
    }

    /**
     * Initialize service from FAdsKitController
     *
     * @param activity - Current Activity
     */
    public static void FAdsKitInitialize(@Nullable final Activity activity, @Nullable String abName) {
        // A null activity means nothing is posted at all.
        if (activity != null) {
            runOnUiThread(() -> {
                // The controller is built only on the first call or after a clear event; later
                // calls reuse it but still call initialize and save the AB group name again.
                if (fadsKitSDK == null) {
                    initWrapperClass();
                    final FadsKitServiceLocator mainServiceLocator = FadsKitServiceLocator.Companion.instance(activity);
                    fadsKitSDK = new FadsKitController(mainServiceLocator);
                    // Must follow the assignment above because the subscription dereferences
                    // fadsKitSDK.
                    subscribeOnClearStateEvent();
                }

                safeCallSDK(sdk -> {
                    sdk.initialize();
                    sdk.saveAbGroupName(abName);
                });

                return Unit.INSTANCE;
            });
        }
    }

    public static void FAdsKitInterstitialEnable(final boolean enable) {
        runOnUiThread(() -> {
            FadsWrapperState.setFAdsKitInterstitialEnable(enable);
            safeCallSDK(sdk -> sdk.fAdsKitInterstitialEnable(enable));
            return Unit.INSTANCE;
        });
    }

    public static int FAdsKitInterstitialReadyState() {
        // Runs on the caller's thread without posting; the local copy keeps the check and the call
        // on one object even if the clear event nulls the field meanwhile.
        final FadsKitSDK sdk = fadsKitSDK;
        return sdk != null ? sdk.fAdsKitInterstitialReadyState() : -1;
    }

    public static void FAdsKitInterstitialShow(@Nullable String placement, @Nullable String subPlacement) {
        runOnUiThread(() -> {
            safeCallSDK(sdk -> sdk.showInterstitial(placement, subPlacement));
            return Unit.INSTANCE;
        });
    }

    public static void FAdsKitRewardedEnable(final boolean enable) {
        runOnUiThread(() -> {
            FadsWrapperState.setFAdsKitRewardedEnable(enable);
            safeCallSDK(sdk -> sdk.fAdsKitRewardedEnable(enable));
            return Unit.INSTANCE;
        });
    }

    public static int FAdsKitRewardedReadyState() {
        final FadsKitSDK sdk = fadsKitSDK;
        return sdk != null ? sdk.fAdsKitRewardedReadyState() : -1;
    }

    public static void FAdsKitRewardedShow(@Nullable String placement, @Nullable String subPlacement) {
        runOnUiThread(() -> {
            safeCallSDK(sdk -> sdk.showRewardedVideo(placement, subPlacement));
            return Unit.INSTANCE;
        });
    }

    public static void FAdsKitSetCCPA(final Activity activity, final boolean hasConsent, final boolean isApplies) {
        runOnUiThread(() -> {
            // Unlike most setters, consent goes through the service locator's config use case, so
            // it is stored even when no SDK exists yet.
            final FadsKitServiceLocator mainServiceLocator = FadsKitServiceLocator.Companion.instance(activity);

            mainServiceLocator.requestConfigUseCase().fAdsKitSetCCPA(hasConsent, isApplies);
            safeCallSDK(sdk -> sdk.fAdsKitSetCCPA(hasConsent, isApplies));
            return Unit.INSTANCE;
        });
    }

    public static void FAdsKitSetDelegate(@Nullable final FAdsKitListener listener) {
        runOnUiThread(() -> {
            // The listener is also kept in FadsWrapperState, so setting it before initialization
            // is not simply discarded.
            FadsWrapperState.setListener(listener);
            safeCallSDK(sdk -> sdk.fAdsKitSetDelegate(listener));
            return Unit.INSTANCE;
        });
    }

    public static void FAdsKitSetGDPR(final Activity activity, final boolean hasConsent, final boolean isApplies) {
        runOnUiThread(() -> {
            final FadsKitServiceLocator mainServiceLocator = FadsKitServiceLocator.Companion.instance(activity);

            mainServiceLocator.requestConfigUseCase().fAdsKitSetGDPR(hasConsent, isApplies);
            safeCallSDK(sdk -> sdk.fAdsKitSetGDPR(hasConsent, isApplies));
            return Unit.INSTANCE;
        });
    }

    public static void FAdsKitSetPad(boolean isPad) {
        runOnUiThread(() -> {
            FadsWrapperState.setFAdsKitSetPad(isPad);
            safeCallSDK(sdk -> sdk.fAdsKitSetPad(isPad));
            return Unit.INSTANCE;
        });
    }

    public static void FAdsKitSetURLs(@Nullable String configURL, @Nullable String statURL) {
        runOnUiThread(() -> {
            FadsWrapperState.setUpfAdsKitSetURLConfig(configURL);
            FadsWrapperState.setUpfAdsKitSetURLStat(statURL);
            safeCallSDK(sdk -> sdk.fAdsKitSetURLs(configURL, statURL));
            return Unit.INSTANCE;
        });
    }

    public static void FAdsKitSetUserId(@Nullable String userId){
        runOnUiThread(() -> {
            FadsWrapperState.fadsKitSetUserId(userId);
            safeCallSDK(sdk ->{
                sdk.fadsKitSetUserIdFromClient(userId);
            });
            return Unit.INSTANCE;
        });
    }

    //Wrapper implementation
    private static Handler handlerInstance() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        return handler;
    }

    protected static void initWrapperClass() {
        if (fdsWrapper == null) {
            fdsWrapper = new FadsKitWrapper();
        }
    }

    protected static void runOnUiThread(final Function0<Unit> action) {
        if (handlerInstance() != null) {
            // The action is only queued, so ACTIVITY_IS_OK is logged before it runs.
            handlerInstance().post(action::invoke);
            LogManager.Companion.log(LogMessages.ACTIVITY_IS_OK.getText());
        }else{
            LogManager.Companion.log(LogMessages.ACTIVITY_IS_NULL.getText());
        }
    }

    protected static void safeCallSDK(final SafeCallFunctionParameter<FadsKitSDK> func) {
        // A missing SDK skips the call silently; only the state written before it persists.
        if (fadsKitSDK != null) {
            func.run(fadsKitSDK);
        }
    }

    protected static void subscribeOnClearStateEvent() {
        try {
            // On the activity event every static reference is dropped and FadsWrapperState is
            // cleared, so stored settings are lost too.
            fadsKitSDK.subscribeOnActivityEvents(() -> {
                fadsKitSDK = null;
                fdsWrapper = null;
                handler = null;
                FadsWrapperState.clearData();
                return Unit.INSTANCE;
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


}
