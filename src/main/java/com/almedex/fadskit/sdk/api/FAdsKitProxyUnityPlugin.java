/*
 * Bridges native SDK callbacks into Unity by reflection. FAdsKitUnityInitialize registers the
 * fAdsKitListener instance with FadsKitWrapper and looks up UnityPlayer.UnitySendMessage; every
 * outgoing message then goes through UnitySendMessage to the FAdsManager object and is dropped
 * while that method is unresolved. The listener turns fullscreen and reward notifications into
 * empty-payload messages, analytics events into JSON with parallel key and value arrays, and
 * banner-size notifications into layout changes. Those layout changes use the offset and side
 * stored earlier by FAdsKitSetBannerOffset. All state is static, so initialization must come first
 * or nothing reaches Unity.
 */
package com.almedex.fadskit.sdk.api;

import android.app.Activity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Forwards FAdsKit callbacks and events to the Unity player.
 */
public final class FAdsKitProxyUnityPlugin {

    /**
     * Each name is passed as the method argument of UnitySendMessage, so it names the receiving
     * method on the Unity side.
     */
    static final String AdsImpressionCallbackMethodName = "AdsRevenueImpression";
    static final String InitCallbackMethodName = "SdkInitialized";
    static final String RewardCallbackMethodName = "ShouldReward";
    private static final String StartedFullscreenCallbackMethodName = "NativeStartedFullscreen";
    private static final String EndedFullscreenCallbackMethodName = "NativeEndedFullscreen";
    private static final String AdsEventMethodName = "AdsEvent";
    /**
     * Passed as the target object name in every UnitySendMessage call.
     */
    private static final String UnityEventHandlerClassName = "FAdsManager";

    /**
     * Null until FAdsKitUnityInitialize resolves it; while null, UnitySendMessage and
     * setBannerPosition do nothing.
     */
    private static Method unitySendMessage;
    /**
     * Set to true only after the reflective lookup succeeds; it stops repeated initialization.
     */
    private static final AtomicBoolean isUnityReady = new AtomicBoolean(false);
    private static final AtomicBoolean isLogsEnable = new AtomicBoolean(false);
    /**
     * A fraction of the banner height, not pixels; for example, 0.5 with a 100 px banner gives a
     * 50 px margin.
     */
    private static float bannerOffset;
    private static final AtomicBoolean isBannerOnTop = new AtomicBoolean(false);

    /**
     * Sends the privacy policy and vendor list urls to Unity
     */
    @SuppressWarnings("unused")
    public static void FAdsKitReady(String privacyPolicyUrl, String vendorListIdUrl) {
        // Before initialization the whole payload is skipped, although the log line below still
        // runs.
        if (unitySendMessage != null) {
            // Nulls become empty strings so that both keys are always present in the JSON sent to
            // Unity.
            if (privacyPolicyUrl == null) {
                privacyPolicyUrl = "";
            }
            if (vendorListIdUrl == null) {
                vendorListIdUrl = "";
            }

            final JSONObject jsonObj = new JSONObject();
            try {
                jsonObj.put("privacyPolicyUrl", privacyPolicyUrl);
                jsonObj.put("vendorListUrl", vendorListIdUrl);

            } catch (JSONException e) {
                e.printStackTrace();
            }

            UnitySendMessage(InitCallbackMethodName, jsonObj.toString());
        }
        Log("sendEventForUnityMessageFadsReady unitySendMessage:" + unitySendMessage);
    }

    /**
     * Set banner offset
     *
     * @param position - set to Banner on TOP or Bottom
     * @param offset   - banner offset
     */
    public synchronized static void FAdsKitSetBannerOffset(int position, float offset) {
        bannerOffset = offset;
        // Only 1 means top; every other value places the banner at the bottom.
        final boolean isBannerOnTopParameter = position == 1;
        // Read when the SDK next reports a banner size, so it only affects later layout updates.
        isBannerOnTop.set(isBannerOnTopParameter);
        Log("setBannerOffset from a client : " + offset);
    }

    /**
     * Set log status
     *
     * @param enableLogs - enable or disable logs
     */
    @SuppressWarnings("unused")
    public synchronized static void FAdsKitSetLog(boolean enableLogs) {
        isLogsEnable.set(enableLogs);
    }

    /**
     * Registers the listener and resolves UnityPlayer.UnitySendMessage
     *
     * @param activity - Current Activity
     */

    public static void FAdsKitUnityInitialize(@NonNull final Activity activity) {
        // Returns once a lookup has succeeded; after a failure the flag stays false, so a later
        // call retries the lookup and registers the listener again.
        if (activity == null || isInited()) {
            return;
        }
        try {

            // The delegate is registered before the lookup, so it stays registered even if the
            // lookup throws; messages are then dropped.
            FadsKitWrapper.FAdsKitSetDelegate(fAdsKitListener);
            Log("trying to get unity message method in FAdsUnityInitialize");
            final Class unityClass = Class.forName("com.unity3d.player.UnityPlayer");
            // UnitySendMessage is static, which is why it is invoked with a null receiver later.
            unitySendMessage = unityClass.getMethod("UnitySendMessage", String.class, String.class, String.class);
            Log("FAdsUnityInitialize UnitySendMessage OK");
            isUnityReady.set(true);
        } catch (Exception e) {
            e.printStackTrace();
            Log("FAdsUnityInitialize ERROR " + e.getLocalizedMessage());
        }
    }

    private static void Log(@Nullable String logMessage) {
        // Nothing is printed unless FAdsKitSetLog(true) was called.
        if (isLogsEnable.get()) {
            Log.d("FadsProxyUnityPlugin: ", logMessage);
        }
    }

    private static void UnitySendMessage(String methodName, String jsonParams) {
        Log("methodName:" + methodName + " args:" + jsonParams);
        try {
            if (unitySendMessage != null) {
                // Any exception from the reflective call is caught and logged, and that message is
                // lost.
                unitySendMessage.invoke(null, UnityEventHandlerClassName, methodName, jsonParams);
            }
        } catch (Throwable et) {
            et.printStackTrace();
            Log("EXCEPTION methodName:" + methodName);
        }
    }

    private static boolean isInited() {
        return isUnityReady.get();
    }

    /**
     * Only checks that the class can be loaded; it changes no state and does not resolve the
     * method.
     */
    public static boolean isUnityPlayerClassExist() {
        boolean result;
        try {
            Class.forName("com.unity3d.player.UnityPlayer");
            result = true;
            Log("unity message method OK");
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
            Log("failed to get unity message method, unity class not found");
        }
        return result;
    }

    @SuppressWarnings("unused")
    public synchronized static boolean isUnityReady() {
        Log(" isUnityReady: " + isUnityReady.get());
        return isUnityReady.get();
    }

    /**
     * Create Json object to send to Unity
     *
     * @param eventName        - event name
     * @param params           - event parameters
     * @param analyticsService - name of the analytics service
     */
    private static void sendEventToUnityMessage(String eventName, HashMap<String, String> params, @Nullable String analyticsService) {
        if (eventName == null) {
            eventName = "";
        }
        // The map is copied so the loop below works on a snapshot; a null map becomes an empty
        // one, which gives empty arrays.
        final HashMap<String, String> paramsToSend = params == null ? new HashMap<>() : new HashMap<>(params);

        if (analyticsService == null) {
            analyticsService = "";
        }

        final JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("eventName", eventName);
            jsonObj.put("service", analyticsService);

            JSONArray keys = new JSONArray();
            JSONArray values = new JSONArray();

            // Keys and values are written at the same index, so the arrays pair up; for example,
            // {a=1} gives eventKeys ["a"] and eventVals ["1"].
            for (String key : paramsToSend.keySet()) {
                keys.put(key);
                values.put(paramsToSend.get(key));
            }

            jsonObj.put("eventKeys", keys);
            jsonObj.put("eventVals", values);

        } catch (JSONException e) {
            e.printStackTrace();
            Log("FAdsEvent event ex");
        }

        UnitySendMessage(AdsEventMethodName, jsonObj.toString());
    }

    /**
     * Maps 4 to "adjust_token" and 2 to "firebase"; every other value, 3 included, gives an empty
     * string.
     */
    private static String getAnalyticsService(int analyticsService) {
        String analyticsSubstitutions = "";
        if (analyticsService == 3) {
            analyticsSubstitutions = "";
        } else if (analyticsService == 4) {
            analyticsSubstitutions = "adjust_token";
        } else if (analyticsService == 3) {
            analyticsSubstitutions = "adjust";
        } else if (analyticsService == 2) {
            analyticsSubstitutions = "firebase";
        }
        return analyticsSubstitutions;
    }

    private static final FAdsKitListener fAdsKitListener = new FAdsKitListener() {
        @Override
        public void FAdsKitStartedFullscreen() {
            UnitySendMessage(StartedFullscreenCallbackMethodName, "");
        }

        @Override
        public void FAdsKitEndedFullscreen() {
            UnitySendMessage(EndedFullscreenCallbackMethodName, "");
        }

        @Override
        public void FAdsShouldReward() {
            UnitySendMessage(RewardCallbackMethodName, "");
        }

        @Override
        public void FAdsRewardedReady(boolean isReady) {

        }

        @Override
        public void FAdsEvent(@NonNull String eventName, @NonNull HashMap<String, String> params, int analyticsService) {
            // Service 3 fans out into two Unity messages, one tagged firebase and one tagged
            // adjust, each with the same event and params.
            if (analyticsService == 3) {
                sendEventToUnityMessage(eventName, params, "firebase");
                sendEventToUnityMessage(eventName, params, "adjust");
            } else {
                final String analyticsName = getAnalyticsService(analyticsService);
                sendEventToUnityMessage(eventName, params, analyticsName);
            }
        }

        @Override
        public void FAdsBannerPosition(@NonNull View view, int widthInPixels, int heightInPixels) {
            // The top-or-bottom choice is read at callback time, not when the offset was set.
            setBannerPosition(view, widthInPixels, heightInPixels, isBannerOnTop.get());
        }
    };

    private static void setBannerPosition(View view, int widthInPixels, int heightInPixels, boolean isBannerOnTop) {
        try {
            if (unitySendMessage != null) {
                // Assumes the view's layout params are FrameLayout params; a different type
                // throws, and the catch below only logs it.
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
                // Multiplies and truncates toward zero; for example, 0.25 × 90 px = 22.5, which
                // gives 22 px.
                final int offset = bannerOffset != 0 ? (int) (bannerOffset * heightInPixels) : 0;
                if (isBannerOnTop) {
                    params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
                    // A top banner is pushed down by a top margin, and a bottom banner is lifted
                    // by a bottom margin.
                    params.setMargins(0, offset, 0, 0);
                } else {
                    params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
                    params.setMargins(0, 0, 0, offset);
                }

                Log("setBannerPosition from Fads in px: " + widthInPixels + " ; " + heightInPixels + "; offset: " + offset);
                view.setLayoutParams(params);
            }

        } catch (Exception e) {
            Log("EXCEPTION methodName:" + e.getLocalizedMessage());
        }
    }
}
