/*
 * Forwards the ad SDK's native callbacks to a Unity game by calling UnityPlayer.UnitySendMessage
 * through reflection, passing a target object, a method name and a string payload. A static
 * initializer only checks whether the Unity player class is present. FAdsUnityInitialize must then
 * run with an Activity: it creates the MainThreadRunner and, on that runner, looks up the
 * reflective method. Two lazily built delegates, one for ad events and one for consent events,
 * turn each callback into a JSON or empty string and hand it to the private UnitySendMessage,
 * which posts the actual invoke on the runner. All state is static and shared, and destroy clears
 * the runner and the method so messages are dropped until initialization runs again.
 */
package com.almedex.fadscontroler;

import android.app.Activity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.almedex.fadscontroler.core.listener.ConsentSink;
import com.almedex.fadscontroler.core.model.ConsentData;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

public final class FadsProxyUnityPlugin {

    public static final String KEY_PROXY_UNITY_TAG = "FadsProxyUnityPlugin: ";

    /**
     * Set only after the reflective lookup succeeds on the runner, so it becomes true after
     * FAdsUnityInitialize has already returned. It is the guard that makes repeated initialize
     * calls return early.
     */
    private static final AtomicBoolean isUnityReady = new AtomicBoolean(false);
    /**
     * Method names the Unity side must define on the FAdsManager object; each string is passed
     * verbatim as the method argument of UnitySendMessage.
     */
    private static final String AdjustReportingMethodName = "AdjustReporting";
    private static final String AdsEventMethodName = "AdsEvent";
    private static final String EndedFullscreenCallbackMethodName = "NativeEndedFullscreen";
    private static final String FAdsABTestStateChangedCallback = "NativeABTestStateChanged";
    private static final String FAdsProxyABTestFeatureEngagedCallback = "NativeABTestFeatureEngaged";
    private static final String FAdsProxyABTestStateReceivedCallback = "NativeABTestStateReceived";
    private static final String InitCallbackMethodName = "SdkInitialized";
    private static final String OnInterstitialOverThresholdMethodName = "OnInterstitialOverThreshold";
    private static final String OnUpdateLTVRevenueMethodName = "OnUpdateLTVRevenue";
    private static final String RewardCallbackMethodName = "ShouldReward";
    private static final String StartedFullscreenCallbackMethodName = "NativeStartedFullscreen";
    private static final String UNITY_FADS_AD_BEHAVIOR_MANAGER = "FAdsManager";
    private static final String AdsImpressionCallbackMethodName = "AdsRevenueImpression";
    /**
     * Reflective handle to the static UnitySendMessage(String, String, String). It is null before
     * initialization finishes and after destroy, and several senders below check it to drop events
     * early.
     */
    private static Method unitySendMessage = null;
    /**
     * Fraction of the banner height used as a margin from the edge the banner is anchored to; 0
     * means no margin.
     */
    private static float bannerOffset = 0.0f;
    @Nullable
    private static FadsProxyDelegate fadsProxyDelegateForUnityPlugin = null;
    @Nullable
    private static ConsentSink fAdsTCFConsentDelegate = null;
    /**
     * Records at class load whether the Unity player class can be found, independent of whether
     * initialization has run.
     */
    private static final AtomicBoolean isUnityPlayerClassExist = new AtomicBoolean(false);
    /**
     * Runner that every message is posted to; null until FAdsUnityInitialize and after destroy, in
     * which case sends are logged and discarded.
     */
    @Nullable
    private static MainThreadRunner proxyTasksManager = null;

    static {
        // Runs once when the class loads, so isUnityPlayerClassExist can answer before any
        // Activity is available.
        initUnityPlayerClassIfExist();
    }

    /**
     * Returns early for a null Activity or once the lookup has already succeeded. Otherwise it
     * replaces the runner and queues the reflective lookup on it, so isUnityReady becomes true
     * only when that task runs. A failed lookup leaves the flag false, and a later call retries.
     */
    public static void FAdsUnityInitialize(@NonNull Activity activity) {
        if (activity == null) {
            return;
        }
        if (isInited()) {
            return;
        }

        try {
            proxyTasksManager = MainThreadRunner.create(activity);
            // The lookup is posted to the same runner that later performs every invoke.
            proxyTasksManager.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Class.forName here initializes the Unity class, unlike the presence
                        // check at class load.
                        Class<?> unityPlayer = Class.forName("com.unity3d.player.UnityPlayer");
                        unitySendMessage = unityPlayer.getMethod("UnitySendMessage", String.class, String.class, String.class);
                        FadsLogger.logger.log("FAdsUnityInitialize UnitySendMessage OK");
                        isUnityReady.set(true);
                    } catch (Throwable e) {
                        FadsLogger.logger.log("FAdsUnityInitialize UnitySendMessage error: " + e.getLocalizedMessage());
                    }
                }
            });
        } catch (Throwable error) {
            FadsLogger.logger.log("FAdsUnityInitialize error: " + error.getLocalizedMessage());
        }
    }

    /**
     * Callers pass methodName first, but the reflective call receives className, methodName,
     * message, the order Unity's UnitySendMessage takes. The runner is copied into a local so a
     * concurrent destroy cannot null it between the check and the post. unitySendMessage is read
     * only when the task runs, so a destroy in between logs an error instead of invoking.
     */
    private static synchronized void UnitySendMessage(final String methodName, final String className, @NonNull final String message) {
        try {
            MainThreadRunner proxyTasksManager = FadsProxyUnityPlugin.proxyTasksManager;
            if (proxyTasksManager != null) {
                proxyTasksManager.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (unitySendMessage != null) {
                                unitySendMessage.invoke(null, className, methodName, message);
                                FadsLogger.logger.log("unityClassName: %s %s %s %s %s ", className, " methodName:", methodName, " args:", message);
                            } else {
                                FadsLogger.logger.log("error, unitySendMessage is null");
                            }
                        } catch (Throwable e) {
                            // Reflection failures, including exceptions from Unity's handler that
                            // invoke wraps, are logged by method name only.
                            FadsLogger.logger.log("error methodName: " + methodName);
                        }
                    }
                });
            } else {
                FadsLogger.logger.log("error UnitySendMessage proxyTasksManager is null");
            }
        } catch (Throwable e) {
            FadsLogger.logger.log("error, UnitySendMessage Throwable in methodName: " + methodName);
        }
    }

    /**
     * Builds the consent payload: consentStatus and isError are always written, tcfType only when
     * non-empty, and errorCode and errorMessage only when non-null. If a put fails, the exception
     * is logged and the keys added so far are still returned, so callers never receive null.
     */
    @NonNull
    private static JSONObject createTCFJsonData(@NonNull ConsentData fAdsTCFConsentData) {
        JSONObject object = new JSONObject();
        try {
            object.put("consentStatus", fAdsTCFConsentData.getConsentStatus());
            if (!TextUtils.isEmpty(fAdsTCFConsentData.getTcfType())) {
                object.put("tcfType", fAdsTCFConsentData.getTcfType());
            }
            object.put("isError", fAdsTCFConsentData.isError());
            if (fAdsTCFConsentData.getErrorCode() != null) {
                object.put("errorCode", fAdsTCFConsentData.getErrorCode());
            }
            if (fAdsTCFConsentData.getErrorMessage() != null) {
                object.put("errorMessage", fAdsTCFConsentData.getErrorMessage());
            }
        } catch (Throwable e) {
            FadsLogger.logger.log("failed to createTCFJsonData: " + e.getLocalizedMessage());
        }
        return object;
    }

    /**
     * Later messages are dropped with a log. isUnityReady is cleared, so a later
     * FAdsUnityInitialize call looks the method up again.
     */
    public static void destroy() {
        // The delegates returned by the getters are not cleared, so they keep routing into the
        // paths that log and drop sends.
        unitySendMessage = null;
        proxyTasksManager = null;
        isUnityReady.set(false);
    }

    /**
     * Lazily creates one shared ConsentSink; synchronized so concurrent first calls get the same
     * instance. Received, updated, changed and restored consent all map to the single
     * TcfConsentReceived message. Showing the preference centre, showing the consent screen and
     * dismissal each have their own message name, and every message targets
     * TcfMonoBehaviourManager.
     */
    public static synchronized ConsentSink getFAdsTCFConsentDelegate() {
        if (fAdsTCFConsentDelegate == null) {
            fAdsTCFConsentDelegate = new ConsentSink() {
                @Override
                public void onConsentReceived(@NonNull ConsentData fAdsTCFConsentData) {
                    UnitySendMessage("TcfConsentReceived", "TcfMonoBehaviourManager", createTCFJsonData(fAdsTCFConsentData).toString());
                }

                @Override
                public void onShowPreferenceCenter(@NonNull ConsentData fAdsTCFConsentData) {
                    UnitySendMessage("TcfConsentOnShowPreferenceCenter", "TcfMonoBehaviourManager", createTCFJsonData(fAdsTCFConsentData).toString());
                }

                @Override
                public void onConsentUpdated(@NonNull ConsentData fAdsTCFConsentData) {
                    UnitySendMessage("TcfConsentReceived", "TcfMonoBehaviourManager", createTCFJsonData(fAdsTCFConsentData).toString());
                }

                @Override
                public void onConsentChanged(@NonNull ConsentData fAdsTCFConsentData) {
                    UnitySendMessage("TcfConsentReceived", "TcfMonoBehaviourManager", createTCFJsonData(fAdsTCFConsentData).toString());
                }

                @Override
                public void onConsentDismissed(@NonNull ConsentData fAdsTCFConsentData) {
                    UnitySendMessage("TcfConsentOnDismissed", "TcfMonoBehaviourManager", createTCFJsonData(fAdsTCFConsentData).toString());
                }

                @Override
                public void onShowConsentScreen(@NonNull ConsentData fAdsTCFConsentData) {
                    UnitySendMessage("TcfConsentOnShowConsentScreen", "TcfMonoBehaviourManager", createTCFJsonData(fAdsTCFConsentData).toString());
                }

                @Override
                public void onConsentRestored(@NonNull ConsentData fAdsTCFConsentData) {
                    UnitySendMessage("TcfConsentReceived", "TcfMonoBehaviourManager", createTCFJsonData(fAdsTCFConsentData).toString());
                }
            };
        }
        return fAdsTCFConsentDelegate;
    }

    /**
     * Lazily creates one shared FadsProxyDelegate under the class lock. Callbacks without data
     * send an empty string straight through UnitySendMessage, which posts even before the method
     * is resolved. The JSON-building helpers and FAdsInitialized first check unitySendMessage and
     * silently skip while it is still null.
     */
    public synchronized static FadsProxyDelegate getFadsProxyDelegateForUnityPlugin() {
        if (fadsProxyDelegateForUnityPlugin == null) {
            FadsLogger.logger.log("getFadsProxyDelegateForUnityPlugin init: ");
            fadsProxyDelegateForUnityPlugin = new FadsProxyDelegate() {
                @Override
                public void FAdsABTestStateChanged(String abTestName, String abTestGroupName) {
                    sendEventForUnityMessageABTest(FAdsABTestStateChangedCallback, abTestName, abTestGroupName, null);
                }

                @Override
                public void FAdsAdjustReporting(double revenue, String network, String adUnit, String placement) {
                    sendEventForUnityMessageAdjustReporting(revenue, network, adUnit, placement);
                }

                @Override
                public void FAdsBannerPosition(View banner, int widhtDp, int heightDp, boolean bannerOnTop) {
                    // Sends nothing to Unity; it repositions the native banner view instead.
                    setBannerPosition(banner, widhtDp, heightDp, bannerOnTop);
                }

                @Override
                public void FAdsEndedFullscreen() {
                    UnitySendMessage(EndedFullscreenCallbackMethodName, UNITY_FADS_AD_BEHAVIOR_MANAGER, "");
                }

                @Override
                public void FAdsEvent(String event, HashMap<String, EventParam> params, int eventLevel) {
                    sendEventToUnityMessage(event, params, eventLevel);
                }

                @Override
                public void FAdsInitialized() {
                    sendEventForUnityMessageFadsReady();
                }

                @Override
                public void FAdsInterstitialReportingOverThreshold() {
                    UnitySendMessage(OnInterstitialOverThresholdMethodName, UNITY_FADS_AD_BEHAVIOR_MANAGER, "");
                }

                @Override
                public void FAdsOnUpdateLTVRevenue(double revenue) {
                    sendEventForUnityMessageFAdsOnUpdateLTVRevenue(revenue);
                }

                @Override
                public void FAdsProxyABTestFeatureEngaged(String abTestName, String abTestGroupName, boolean isReal) {
                    sendEventForUnityMessageABTest(FAdsProxyABTestFeatureEngagedCallback, abTestName, abTestGroupName, isReal);
                }

                @Override
                public void FAdsProxyABTestStateReceived(String newAbTestName, String newAbTestGroupName) {
                    sendEventForUnityMessageABTest(FAdsProxyABTestStateReceivedCallback, newAbTestName, newAbTestGroupName, null);
                }

                @Override
                public void FAdsRevenueData(String impressionData) {
                    // The impression data string is forwarded as-is, without wrapping it in JSON.
                    UnitySendMessage(AdsImpressionCallbackMethodName, UNITY_FADS_AD_BEHAVIOR_MANAGER, impressionData);
                }

                @Override
                public void FAdsRewardedReady(boolean isReady) {

                }

                @Override
                public void FAdsShouldReward() {
                    UnitySendMessage(RewardCallbackMethodName, UNITY_FADS_AD_BEHAVIOR_MANAGER, "");
                }

                @Override
                public void FAdsStartedFullscreen() {
                    UnitySendMessage(StartedFullscreenCallbackMethodName, UNITY_FADS_AD_BEHAVIOR_MANAGER, "");
                }
            };
        }
        return fadsProxyDelegateForUnityPlugin;
    }

    /**
     * Passing false for initialize means only the class's presence is checked; its static
     * initializers are not run here. A ClassNotFoundException is caught and logged, leaving the
     * flag false.
     */
    private static void initUnityPlayerClassIfExist() {
        try {
            Class.forName("com.unity3d.player.UnityPlayer", false, FadsProxyUnityPlugin.class.getClassLoader());
            isUnityPlayerClassExist.set(true);
            FadsLogger.logger.log("unity message method OK");
        } catch (Exception notFound) {
            FadsLogger.logger.log("failed to get unity message method, unity class not found: " + notFound.getLocalizedMessage());
        }
    }

    private static boolean isInited() {
        return isUnityReady.get();
    }

    public static boolean isUnityPlayerClassExist() {
        return isUnityPlayerClassExist.get();
    }

    /**
     * Builds abTestName and abGroupName, and adds isReal as 1 or 0 only when realTest is non-null,
     * so the state-changed and state-received messages omit it. Example: ("x", "B", true) yields
     * {"abTestName":"x","abGroupName":"B","isReal":1}.
     */
    private static void sendEventForUnityMessageABTest(final String methodName, final String abTestName,
                                                       final String abTestGroupName, @Nullable final Boolean realTest) {
        if (unitySendMessage != null) {
            JSONObject object = new JSONObject();
            try {
                object.put("abTestName", abTestName);
                object.put("abGroupName", abTestGroupName);
                if (realTest != null) {
                    object.put("isReal", realTest ? 1 : 0);
                }
            } catch (JSONException ex) {
                FadsLogger.logger.log("sendEventForUnityMessageABTest JSONException: " + ex.getLocalizedMessage());
            }
            UnitySendMessage(methodName, UNITY_FADS_AD_BEHAVIOR_MANAGER, object.toString());
        }
    }

    /**
     * JSONObject.put rejects NaN or infinite doubles with a JSONException. Because revenue is put
     * first, such a value leaves the object empty, and {} is still sent.
     */
    private static void sendEventForUnityMessageAdjustReporting(double revenue, String network, String adUnit, String placement) {
        if (unitySendMessage != null) {
            JSONObject object = new JSONObject();
            try {
                object.put("revenue", revenue);
                object.put("network", network);
                object.put("adUnit", adUnit);
                object.put("placement", placement);
            } catch (JSONException ex) {
                FadsLogger.logger.log("sendEventForUnityMessageAdjustReporting JSONException: " + ex.getLocalizedMessage());
            }
            UnitySendMessage(AdjustReportingMethodName, UNITY_FADS_AD_BEHAVIOR_MANAGER, object.toString());
        }
    }

    private static void sendEventForUnityMessageFAdsOnUpdateLTVRevenue(final double revenue) {
        if (unitySendMessage != null) {
            JSONObject object = new JSONObject();
            try {
                // Revenue goes under the key dummy, which the Unity handler must read. The same
                // NaN or infinity rule applies, so {} is sent in that case.
                object.put("dummy", revenue);
            } catch (JSONException ex) {
                FadsLogger.logger.log("sendEventForUnityMessageFAdsOnUpdateLTVRevenue JSONException: %s", ex.getLocalizedMessage());
            }
            UnitySendMessage(OnUpdateLTVRevenueMethodName, UNITY_FADS_AD_BEHAVIOR_MANAGER, object.toString());
        }
    }

    private static void sendEventForUnityMessageFadsReady() {
        if (unitySendMessage != null) {
            UnitySendMessage(InitCallbackMethodName, UNITY_FADS_AD_BEHAVIOR_MANAGER, "");
        }
    }

    /**
     * Copies params before posting so later changes to the caller's map do not alter the event; a
     * null map becomes an empty one. The JSON is built on the runner, then UnitySendMessage posts
     * a second task that performs the invoke, so an event reaches Unity two posts after this call.
     * Only the runner is checked here, not unitySendMessage.
     */
    private static synchronized void sendEventToUnityMessage(final String eventName, final HashMap<String, EventParam> params, final int eventLevel) {
        final HashMap<String, EventParam> paramsCopy = params != null ? new HashMap<>(params) : new HashMap<String, EventParam>();
        MainThreadRunner proxyTasksManager = FadsProxyUnityPlugin.proxyTasksManager;
        if (proxyTasksManager != null) {
            proxyTasksManager.post(() -> UnitySendMessage(AdsEventMethodName, UNITY_FADS_AD_BEHAVIOR_MANAGER,
                    EventJsonBuilder.builder.build(eventName, paramsCopy, eventLevel).toString()));
        } else {
            FadsLogger.logger.log("EXCEPTION UnitySendMessage ERROR: ");
        }
    }

    /**
     * Takes effect on the next setBannerPosition call; banners already positioned keep their
     * current margin.
     */
    public static void setBannerOffset(float value) {
        bannerOffset = value;
        FadsLogger.logger.log("setBannerOffset from a client %s:", bannerOffset);
    }

    /**
     * Acts only once unitySendMessage is resolved. The banner's layout params must be
     * FrameLayout.LayoutParams; any other type throws ClassCastException, which is caught and
     * logged, leaving the view unchanged. width is only logged.
     */
    private static void setBannerPosition(View banner, int width, int height, boolean bannerOnTop) {
        try {
            if (unitySendMessage != null) {
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) banner.getLayoutParams();
                int offset = 0;

                if (bannerOffset != 0.0f) {
                    // The margin is height times bannerOffset, truncated toward zero: height 50
                    // with offset 0.5 gives 25, and height 50 with offset 0.33 gives 16.
                    offset = (int) (height * bannerOffset);
                }

                if (bannerOnTop) {
                    // Top placement puts the offset in the top margin and bottom placement in the
                    // bottom margin, centred horizontally either way.
                    layoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
                    layoutParams.setMargins(0, offset, 0, 0);
                } else {
                    layoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
                    layoutParams.setMargins(0, 0, 0, offset);
                }
                FadsLogger.logger.log("setBannerPosition from Fads in px: %s %s %s %s %s", width, " ; ", height, "; offset: ", offset);
                // Setting the params back makes the view pick up the changed gravity and margins.
                banner.setLayoutParams(layoutParams);
            }
        } catch (Exception ex) {
            FadsLogger.logger.log("EXCEPTION methodName: " + ex.getLocalizedMessage());
        }
    }
}
