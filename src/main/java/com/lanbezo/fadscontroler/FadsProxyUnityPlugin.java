/*
 * Forwards ad SDK callbacks and consent events to a Unity game by calling the static
 * UnityPlayer.UnitySendMessage through reflection. When the class loads, it records whether the
 * Unity player class is on the classpath. FAdsUnityInitialize stores a shared ProxyTasksManager
 * and queues a task that looks up the send method and marks the bridge ready. The lazily built
 * FadsProxyDelegate and ConsentListener turn each callback into a target game object, a method
 * name and a string payload, usually JSON, and queue it through that manager. When the manager or
 * the method reference is null, the message is logged or skipped instead of sent, and destroy
 * clears both so initialization can run again.
 */
package com.lanbezo.fadscontroler;

import android.app.Activity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ads.tcf.TcfConsentData;

import app.ads2.ProxyTasksManager;
import app.ads2.TypedParams;

import consent.ConsentListener;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fads unity integration helper
 */
public final class FadsProxyUnityPlugin {
    /**
     * Set to true only inside the queued lookup task, after it succeeds. A second
     * FAdsUnityInitialize call made before that task has run still passes the isInited check and
     * queues another lookup.
     */
    private static final AtomicBoolean isUnityReady = new AtomicBoolean(false);
    /**
     * Key Ads unity tag
     */
    public static final String KEY_PROXY_UNITY_TAG = "FadsProxyUnityPlugin: ";

    /**
     * Key Ads Unity unity game object
     */
    private static final String UNITY_FADS_AD_BEHAVIOR_MANAGER = "FAdsManager";

    /**
     * Init callback
     */
    private static final String InitCallbackMethodName = "SdkInitialized";

    /**
     * Reward callback
     */
    private static final String RewardCallbackMethodName = "ShouldReward";

    /**
     * Started fullscreen callback
     */
    private static final String StartedFullscreenCallbackMethodName = "NativeStartedFullscreen";

    /**
     * Ended fullscreen callback
     */
    private static final String EndedFullscreenCallbackMethodName = "NativeEndedFullscreen";

    /**
     * Ads impression
     */
    private static final String AdsImpressionCallbackMethodName = "AdsRevenueImpression";


    /**
     * Adjust reporting event
     */
    private static final String AdjustReportingMethodName = "AdjustReporting";

    /**
     * Interstitial over threshold
     */
    private static final String OnInterstitialOverThresholdMethodName = "OnInterstitialOverThreshold";

    /**
     * On ad impression revenue
     */
    private static final String OnImpressionRevenue = "OnImpressionRevenue";


    /*
     * LTV revenue update callback
    * */
    private static final String OnUpdateLTVRevenueMethodName = "OnUpdateLTVRevenue";
    /**
     * FAds Event Action
     */
    private static final String AdsEventMethodName = "AdsEvent";

    /**
     * On ab test change
     */
    private static final String FAdsABTestStateChangedCallback = "NativeABTestStateChanged";

    /**
     * On ab Test state receive
     */
    private static final String FAdsProxyABTestStateReceivedCallback = "NativeABTestStateReceived";

    /**
     * On ab Test feature engaged
     */
    private static final String FAdsProxyABTestFeatureEngagedCallback = "NativeABTestFeatureEngaged";


    //Static references
    /**
     * Static reference of the unity send message native method
     */
    private static Method unitySendMessage;

    /**
     * Banner offset for height resize
     */
    private static float bannerOffset;

    /**
     * Static Delegate FAdsProxy For UnityPlugin
     */
    @Nullable
    private static FadsProxyDelegate fadsProxyDelegateForUnityPlugin = null;

    /**
     * Delegate for Tcf
     */
    @Nullable
    private static ConsentListener fAdsTCFConsentDelegate = null;

    /**
     * Static check if Exist Unity Player Class same to {@link #initUnityPlayerClassIfExist()}
     */
    private static final AtomicBoolean isUnityPlayerClassExist = new AtomicBoolean(false);

    // Task manager used to dispatch Unity messages
    @Nullable
    private static ProxyTasksManager proxyTasksManager = null;

    static {
        // Runs once at class load, so isUnityPlayerClassExist already holds its answer before any
        // public method can be called.
        initUnityPlayerClassIfExist();
    }

    /**
     * Builds one shared delegate under the class lock and returns that same instance on later
     * calls. Most callbacks become a message to the "FAdsManager" game object. Banner positioning
     * is the exception: it changes the Android view directly.
     */
    public static FadsProxyDelegate getFadsProxyDelegateForUnityPlugin() {
        synchronized (FadsProxyUnityPlugin.class) {
            if (fadsProxyDelegateForUnityPlugin == null) {
                FadsLogger.LogController.writeLog("getFadsProxyDelegateForUnityPlugin init: ");
                fadsProxyDelegateForUnityPlugin = new FadsProxyDelegate() {

                    @Override
                    public void FAdsABTestStateChanged(String group, String experiment) {
                        sendEventForUnityMessageABTest(FAdsABTestStateChangedCallback, group, experiment, null);
                    }

                    // Arguments are passed on by position, whatever their names. The JSON keys are
                    // assigned by position in sendEventForUnityMessageAdjustReporting.
                    @Override
                    public void FAdsAdjustReporting(double revenue, String currency, String countryCode, String network) {
                        sendEventForUnityMessageAdjustReporting(revenue, currency, countryCode, network);
                    }

                    @Override
                    public void FAdsBannerPosition(View view, int width, int height, boolean b) {
                        // Changes the layout of the native banner view itself. No message is sent
                        // to Unity.
                        setBannerPosition(view, width, height, b);
                    }

                    @Override
                    public void FAdsEndedFullscreen() {
                        UnitySendMessage(FadsProxyUnityPlugin.EndedFullscreenCallbackMethodName,
                                FadsProxyUnityPlugin.UNITY_FADS_AD_BEHAVIOR_MANAGER, "");
                    }

                    @Override
                    public void FAdsEvent(String key, HashMap<String, TypedParams> map, int value) {
                        // Payload conversion happens in sendEventToUnityMessage, which copies the
                        // map before it queues anything.
                        sendEventToUnityMessage(key, map, value);
                    }

                    @Override
                    public void FAdsInitialized() {
                        // Sends SdkInitialized only if the send method has already been looked up.
                        // If it has not, the notification is dropped without a log entry.
                        sendEventForUnityMessageFadsReady();
                    }

                    @Override
                    public void FAdsInterstitialReportingOverThreshold() {
                        UnitySendMessage(FadsProxyUnityPlugin.OnInterstitialOverThresholdMethodName,
                                FadsProxyUnityPlugin.UNITY_FADS_AD_BEHAVIOR_MANAGER, "");
                    }

                    @Override
                    public void FAdsOnImpressionRevenue(int adUnit, String key) {
                        // The revenue arrives as a string and is parsed into a double when the
                        // JSON payload is built.
                        sendEventForUnityMessageFAdsOnImpressionRevenue(adUnit, key);
                    }

                    @Override
                    public void FAdsOnUpdateLTVRevenue(double ltv) {
                        sendEventForUnityMessageFAdsOnUpdateLTVRevenue(ltv);
                    }

                    @Override
                    public void FAdsProxyABTestFeatureEngaged(String group, String experiment, boolean isReal) {
                        sendEventForUnityMessageABTest(FAdsProxyABTestFeatureEngagedCallback, group, experiment, isReal);
                    }

                    @Override
                    public void FAdsProxyABTestStateReceived(String group, String experiment) {
                        sendEventForUnityMessageABTest(FAdsProxyABTestStateReceivedCallback, group, experiment, null);
                    }

                    @Override
                    public void FAdsRevenueData(String key) {
                        // Sends the string unchanged as the payload. Nothing is parsed or wrapped
                        // in JSON here.
                        UnitySendMessage(FadsProxyUnityPlugin.AdsImpressionCallbackMethodName,
                                FadsProxyUnityPlugin.UNITY_FADS_AD_BEHAVIOR_MANAGER, key);
                    }

                    @Override
                    public void FAdsRewardedReady(boolean isActive) {
                    }

                    @Override
                    public void FAdsShouldReward() {
                        UnitySendMessage(FadsProxyUnityPlugin.RewardCallbackMethodName,
                                FadsProxyUnityPlugin.UNITY_FADS_AD_BEHAVIOR_MANAGER, "");
                    }

                    @Override
                    public void FAdsStartedFullscreen() {
                        UnitySendMessage(FadsProxyUnityPlugin.StartedFullscreenCallbackMethodName,
                                FadsProxyUnityPlugin.UNITY_FADS_AD_BEHAVIOR_MANAGER, "");
                    }

                };
            }
            return fadsProxyDelegateForUnityPlugin;
        }
    }

    /**
     * Initializes the Unity send-message bridge through the task manager
     */
    public static void FAdsUnityInitialize(@NonNull final Activity activity) {
        // Even though the parameter is annotated non-null, a null activity makes the call return
        // silently.
        if (activity == null) return;
        // Returns once a lookup has succeeded. A failed lookup leaves the flag false, so a later
        // call tries again.
        if (isInited()) return;
        try {
            // The manager is kept in a static field that every sender reads. Until this assignment
            // runs, every message is logged and dropped because no manager exists.
            proxyTasksManager = ProxyTasksManager.getInstance(activity);
            // The lookup and the ready flag are set when this task runs, not during this call.
            // Messages queued on the manager before then may find the method still null.
            proxyTasksManager.executeTask(new Runnable() {
                @Override
                public void run() {
                    try {
                        Class<?> unityPlayer = Class.forName("com.unity3d.player.UnityPlayer");
                        // The method is static and takes three strings: game object, method name
                        // and message. The invoke call in UnitySendMessage passes them in that
                        // order.
                        unitySendMessage = unityPlayer.getMethod("UnitySendMessage", String.class, String.class, String.class);
                        FadsLogger.LogController.writeLog("FAdsUnityInitialize UnitySendMessage OK");
                        // Marked ready only after the method reference is stored. Senders that
                        // check unitySendMessage directly can still start working a moment before
                        // this flag flips.
                        isUnityReady.set(true);
                    } catch (Throwable e) {
                        FadsLogger.LogController.writeLog("FAdsUnityInitialize UnitySendMessage error: " + e.getLocalizedMessage());
                    }
                }
            });
        } catch (Throwable e) {
            // Catches failures in getInstance or executeTask. In that case the ready flag stays
            // false, so initialization can be attempted again.
            FadsLogger.LogController.writeLog("FAdsUnityInitialize error: " + e.getLocalizedMessage());
        }
    }

    /**
     * Method that makes sure the unity class exist.
     *
     */
    private static void initUnityPlayerClassIfExist() {
        try {
            // Passing false for initialize only checks that the class is present. Unity's static
            // initializers do not run here.
            Class.forName("com.unity3d.player.UnityPlayer", false, FadsProxyUnityPlugin.class.getClassLoader());
            isUnityPlayerClassExist.set(true);
            FadsLogger.LogController.writeLog("unity message method OK");
        } catch (Exception e) {
            FadsLogger.LogController.writeLog("failed to get unity message method, unity class not found: " + e.getLocalizedMessage());
        }
    }

    /**
     * Checkout if init
     */
    private static boolean isInited() {
        return isUnityReady.get();
    }

    /**
     * Call unity send message
     */
    private static synchronized void UnitySendMessage(String name, String unityClassName, @NonNull String msg) {
        try {
            // Reads the static field once into a local, so a destroy call between the null check
            // and executeTask cannot cause a NullPointerException.
            ProxyTasksManager proxyTasksManager = FadsProxyUnityPlugin.proxyTasksManager;
            if(proxyTasksManager != null) proxyTasksManager.executeTask(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Checked when the task runs rather than when it is queued. A message
                        // queued before destroy is therefore logged and skipped.
                        if (unitySendMessage != null) {
                            // The receiver is null because UnitySendMessage is a static method.
                            unitySendMessage.invoke(null, unityClassName, name, msg);
                            FadsLogger.LogController.writeLog("unityClassName: %s %s %s %s %s ",
                                    unityClassName, " methodName:", name, " args:", msg);
                        } else {
                            FadsLogger.LogController.writeLog("error, unitySendMessage is null");
                        }
                    } catch (Throwable e) {
                        // The inner catch keeps a failed reflective call from escaping the task.
                        // Only the method name is logged.
                        FadsLogger.LogController.writeLog("error methodName: " + name);
                    }
                }
            });
            else FadsLogger.LogController.writeLog("error UnitySendMessage proxyTasksManager is null");
        } catch (Throwable e) {
            FadsLogger.LogController.writeLog("error, UnitySendMessage Throwable in methodName: " + name);
        }
    }

    /**
     * Is unity class exists in the current project.
     * @return true if exists else false.
     */
    public static boolean isUnityPlayerClassExist() {
        return isUnityPlayerClassExist.get();
    }

    // ------------------------------------- All methods sends event to unity proxy below -------------------------------------

    /**
     * Strict copy of Fads adjust metrics to unity layer.
     */
    private static void sendEventForUnityMessageAdjustReporting(
            double currency,
            String revenue,
            String countryCode,
            String network) {

        // Returns before building JSON or queuing anything when the Unity method was never looked
        // up.
        if (unitySendMessage == null) return;
        JSONObject jsonObject = new JSONObject();

        try {

            // Keys follow argument position, not parameter names: the double goes under "revenue",
            // the first string under "network", the second under "adUnit" and the third under
            // "placement".
            jsonObject.put("revenue", currency);
            jsonObject.put("network", revenue);
            jsonObject.put("adUnit", countryCode);
            jsonObject.put("placement", network);
        } catch (JSONException e) {
            FadsLogger.LogController.writeLog("sendEventForUnityMessageAdjustReporting JSONException: " + e.getLocalizedMessage());
        }

        UnitySendMessage(FadsProxyUnityPlugin.AdjustReportingMethodName, UNITY_FADS_AD_BEHAVIOR_MANAGER, jsonObject.toString());
    }

    /**
     * Wrapper around sending fads ready
     */
    private static void sendEventForUnityMessageFadsReady() {
        if (unitySendMessage == null) return;
        UnitySendMessage(InitCallbackMethodName, UNITY_FADS_AD_BEHAVIOR_MANAGER, "");
    }

    /**
     * Wrapper around sending the LTV revenue update
     */
    private static void sendEventForUnityMessageFAdsOnUpdateLTVRevenue(double revenue) {
        if (unitySendMessage == null) return;
        JSONObject jsonObject = new JSONObject();
        try {
            // Unity receives the LTV value under the key "dummy", so the C# side must read that
            // key. A NaN or infinite value makes put throw, and "{}" is sent instead.
            jsonObject.put("dummy", revenue);
        } catch (JSONException e) {
            FadsLogger.LogController.writeLog("sendEventForUnityMessageFAdsOnUpdateLTVRevenue JSONException: %s",
                    e.getLocalizedMessage());
        }
        UnitySendMessage(OnUpdateLTVRevenueMethodName, UNITY_FADS_AD_BEHAVIOR_MANAGER, jsonObject.toString());
    }

    /**
     * Wrapper around sending the impression revenue
     */
    private static void sendEventForUnityMessageFAdsOnImpressionRevenue(
            int units, String extraData) {

        if (unitySendMessage == null) return;
        JSONObject jsonObject = new JSONObject();

        try {
            // For example, extraData "0.0125" with units 2 produces
            // {"revenue":0.0125,"fAdsOnImpressionType":2}. A null string throws
            // NullPointerException and a non-numeric one throws NumberFormatException. Either way
            // the revenue put fails first, so neither key is set and "{}" is sent.
            jsonObject.put("revenue", Double.parseDouble(extraData));
            jsonObject.put("fAdsOnImpressionType", units);

        } catch (JSONException | NumberFormatException | NullPointerException e) {
            FadsLogger.LogController.writeLog("sendEventForUnityMessageFAdsOnImpressionRevenue JSONException: " + e.getLocalizedMessage());
        }

        UnitySendMessage(OnImpressionRevenue, UNITY_FADS_AD_BEHAVIOR_MANAGER, jsonObject.toString());
    }


    /**
     * Sends any event from Fads to unity plugin
     * @param eventName name of event.
     * @param params    Informational parameters for tracking. May be nil.
     * @param value     Value of the event.
     */
    private static synchronized void sendEventToUnityMessage(
            String eventName, HashMap<String, TypedParams> params, int value) {

        // Takes a shallow copy so later changes the caller makes to its map do not affect JSON
        // built later in the task. A null map becomes an empty one. The TypedParams values are
        // still shared.
        HashMap<String, TypedParams> paramsCopy = params != null ? new HashMap<>(params) : new HashMap<>();

        ProxyTasksManager proxyTasksManager = FadsProxyUnityPlugin.proxyTasksManager;
        // This method does not check unitySendMessage up front. The JSON is built when this task
        // runs, and UnitySendMessage then queues a second task, so an event passes through the
        // manager twice.
        if(proxyTasksManager != null) proxyTasksManager.executeTask(() -> {
            UnitySendMessage(AdsEventMethodName,
                    UNITY_FADS_AD_BEHAVIOR_MANAGER,
                    EventJsonMapper.EventJsonBuilder.buildEventJson(eventName, paramsCopy, value).toString()
            );
        });
        else FadsLogger.LogController.writeLog("EXCEPTION UnitySendMessage ERROR: ");
    }

    // APP EVENTS LISTENERS

    /**
     * Sends ab test event to unity proxy
     */
    private static void sendEventForUnityMessageABTest(String methodName, String abTestName, String abGroupName, @Nullable Boolean isReal) {
        if (unitySendMessage == null) return;

        JSONObject jsonObject = new JSONObject();
        try {
            // The delegate passes group first and experiment second, so the group lands under
            // "abTestName" and the experiment under "abGroupName".
            jsonObject.put("abTestName", abTestName);
            jsonObject.put("abGroupName", abGroupName);
            // Stored as 1 or 0. The key is left out when isReal is null, which is what both state
            // callbacks pass.
            if(isReal != null) jsonObject.put("isReal", isReal ? 1 : 0);
        } catch (JSONException e) {
            FadsLogger.LogController.writeLog("sendEventForUnityMessageABTest JSONException: " + e.getLocalizedMessage());
        }

        UnitySendMessage(methodName, UNITY_FADS_AD_BEHAVIOR_MANAGER, jsonObject.toString());
    }

    // Banner stuffs
    /**
     * Sets the banner offset for unity
     */
    public static void setBannerOffset(float offset) {
        // The offset is a multiplier on the banner height, applied the next time the position is
        // set. Banners already placed are not moved.
        bannerOffset = offset;
        FadsLogger.LogController.writeLog("setBannerOffset from a client %s:", offset);
    }

    /**
     * Sets the banner position
     */
    private static void setBannerPosition(View view, int width, int height, boolean shouldPresentTop) {
        try {
            // The banner is repositioned only after the Unity bridge has looked up its send
            // method. Otherwise the view is left as it is.
            if (unitySendMessage != null) {
                // The cast assumes the banner sits in a FrameLayout. Any other layout params throw
                // ClassCastException, which the catch below logs, leaving the view unchanged.
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();

                // For example, height 100 with offset 0.25 gives a 25 px margin. Height 90 with
                // offset 0.25 gives 22.5, which the int cast truncates to 22. An offset of 0 gives
                // no margin.
                int heightReset = bannerOffset != 0 ? (int) (height * bannerOffset) : 0;

                if (shouldPresentTop) {
                    // The margin goes on the edge the banner is anchored to: top margin for top
                    // placement, bottom margin otherwise.
                    params.gravity = Gravity.TOP | Gravity.CENTER;
                    params.setMargins(0, heightReset, 0, 0);
                } else {
                    params.gravity = Gravity.BOTTOM | Gravity.CENTER;
                    params.setMargins(0, 0, 0, heightReset);
                }

                FadsLogger.LogController.writeLog("setBannerPosition from Fads in px: %s %s %s %s %s", width, " ; ", height, "; offset: ", heightReset);
                // Setting the params again applies the changed gravity and margins and asks the
                // view to lay itself out again.
                view.setLayoutParams(params);
            }
        } catch (Exception e) {
            FadsLogger.LogController.writeLog("EXCEPTION " + "methodName: " + e.getLocalizedMessage());
        }
    }

    /**
     * Tcf delegate getter
     */
    public static synchronized ConsentListener getFAdsTCFConsentDelegate() {
        // The method is synchronized, so only one listener is ever created and shared. Its
        // messages go to the "TcfMonoBehaviourManager" game object, not to "FAdsManager".
        if (fAdsTCFConsentDelegate == null) {
            fAdsTCFConsentDelegate = new ConsentListener() {
                @Override
                public void onConsentReset(@NonNull TcfConsentData consentData) {
                    // Reset, denied, granted and error all send "TcfConsentReceived". Unity can
                    // tell them apart only by the payload fields, such as consentStatus and
                    // isError.
                    UnitySendMessage("TcfConsentReceived", "TcfMonoBehaviourManager",
                            createTCFJsonData(consentData).toString());
                }

                @Override
                public void onConsentDenied(@NonNull TcfConsentData consentData) {
                    UnitySendMessage("TcfConsentReceived", "TcfMonoBehaviourManager",
                            createTCFJsonData(consentData).toString());
                }

                @Override
                public void onConsentShown(@NonNull TcfConsentData consentData) {
                    // Shown, dismissed and loaded each use their own Unity method. Like the other
                    // consent callbacks, they skip the early unitySendMessage check and rely on
                    // the one inside the queued task.
                    UnitySendMessage("TcfConsentOnShowPreferenceCenter", "TcfMonoBehaviourManager",
                            createTCFJsonData(consentData).toString());
                }

                @Override
                public void onConsentDismissed(@NonNull TcfConsentData consentData) {
                    UnitySendMessage("TcfConsentOnDismissed", "TcfMonoBehaviourManager",
                            createTCFJsonData(consentData).toString());
                }

                @Override
                public void onConsentGranted(@NonNull TcfConsentData consentData) {
                    UnitySendMessage("TcfConsentReceived", "TcfMonoBehaviourManager",
                            createTCFJsonData(consentData).toString());
                }

                @Override
                public void onConsentError(@NonNull TcfConsentData consentData) {
                    UnitySendMessage("TcfConsentReceived", "TcfMonoBehaviourManager",
                            createTCFJsonData(consentData).toString());
                }

                @Override
                public void onConsentLoaded(@NonNull TcfConsentData consentData) {
                    UnitySendMessage("TcfConsentOnShowConsentScreen", "TcfMonoBehaviourManager",
                            createTCFJsonData(consentData).toString());
                }
            };
        }
        return fAdsTCFConsentDelegate;
    }

    @NonNull
    private static JSONObject createTCFJsonData(@NonNull TcfConsentData consentData) {
        // consentStatus and isError are always attempted. tcfType is added only when it is
        // non-empty, and the error code, error message and CMP user id only when they are
        // non-null.
        JSONObject response = new JSONObject();
        try {
            response.put("consentStatus", consentData.getConsentStatus());
            if(!TextUtils.isEmpty(consentData.getTcfType())) response.put("tcfType", consentData.getTcfType());
            response.put("isError", consentData.isError());
            if(consentData.getErrorCode() != null) response.put("errorCode", consentData.getErrorCode());
            if(consentData.getErrorMessage() != null) response.put("errorMessage", consentData.getErrorMessage());
            if(consentData.getCmpUserId() != null) response.put("cmpUserId", consentData.getCmpUserId());
        } catch (Throwable t) {
            FadsLogger.LogController.writeLog("failed to createTCFJsonData: " + t.getLocalizedMessage());
        }
        return response;
    }

    // Helper methods Tcf ends --------------------------

    /**
     * Cleaner of references
     * */
    public static void destroy() {
        // After this, queued tasks log and skip their message. isUnityReady is cleared, so
        // FAdsUnityInitialize looks the method up again.
        unitySendMessage = null;
        // With the manager cleared, later sends log an error and queue nothing until
        // FAdsUnityInitialize stores a manager again.
        proxyTasksManager = null;
        isUnityReady.set(false);
    }
}
