/*
 * Prepares Amazon bidding for MoPub banners: it copies Amazon settings into FAdsParams, starts the
 * Amazon SDK, and sends throttled banner bid requests whose results are kept in static state.
 * initializeAmazonParams and a slot setter fill in the app key, request limit and slot UUID that
 * initializeAmazon and amazonBannerLoad later read. Each banner request stores its callback in
 * globalFunctionCallback and sets isAmazonLoading. On response it replaces the cached keywords and
 * the key-value dictionary that getAmazonPriceKeywords reads. All of this state is static, so a
 * newer request or resetLoading replaces the callback that an older response will call.
 */
package com.almedex.fads;

import android.app.Activity;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.DTBAdCallback;
import com.amazon.device.ads.DTBAdRequest;
import com.amazon.device.ads.DTBAdResponse;
import com.amazon.device.ads.DTBAdSize;
import com.amazon.device.ads.MRAIDPolicy;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

/**
 * Reads amazon's slotId, appKey and time limit for requests into params and prepares banner bidding requests
 */
final class AmazonNetwork {

  public static final String NAME_NETWORK_AMAZON = "amazon";
  public static final String NAME_NETWORK_SLOT = "slotUUID";
  public static final String NAME_NETWORK_APP_KEY = "appKey";
  public static final String NAME_NETWORK_IS_TEST = "isTest";
  public static final String NAME_NETWORK_INTER_STATIC = "isStatic";
  public static final String NAME_NETWORK_LIMIT_REQUEST = "limitRequest";

  /**
   * Stores the most recent amazon's keywords
   */
  private static volatile String amazonKeywords = "";
  /**
   * Start time in milliseconds of the last request that passed the throttle; starting at 0 lets
   * the first request through.
   */
  private static long PREV_LOAD_TIME = 0;
  private static final HashMap<String, String> map = new HashMap<>();
  /**
   * Key-value pairs of the latest successful response, each name mapped to a list of values;
   * cleared on each response and filled asynchronously by setUpKvpDictionary.
   */
  private static final ConcurrentHashMap<String, List<String>> kvpDictionary = new ConcurrentHashMap<>();

  private static final AtomicBoolean isAmazonLoading = new AtomicBoolean(false);
  /**
   * Callback invoked by the response handlers; it is read when the response arrives, so it is
   * whichever callback was stored last, or none after resetLoading.
   */
  private static FunctionBiddingCallback globalFunctionCallback = null;

  protected AmazonNetwork() {
    // empty
  }

  /**
   * Prepares amazon banner bidding request. Banner size comes from FAdsBannerSize, slot uuid from params
   */
  public static void amazonBannerLoad(FunctionBiddingCallback functionCallback, FAds.FAdsParams fAdsParams) {
    if (!TextUtils.isEmpty(fAdsParams.getAmazonBannerSlotUUID())) {
      globalFunctionCallback = functionCallback;
      // Throttle: with limitRequest "30" the limit is 30000 ms, so a call made 10000 ms after the
      // previous request is skipped and answered with null.
      if (System.currentTimeMillis() - PREV_LOAD_TIME < fAdsParams.getAmazonLimitRequest()) {
        FAdsUtils.writeLogs("banner amazon loading skipped by timing. ", null);
        isAmazonLoading.set(false);
        if (globalFunctionCallback != null) {
          globalFunctionCallback.invoke(null);
        }
        return;
      }
      // Recorded before the banner size is checked, so a call without a size still restarts the
      // throttle window.
      PREV_LOAD_TIME = System.currentTimeMillis();
      FAdsUtils.writeLogs("banner amazon requested", null);
      JSONObject amazonGdpr = new JSONObject();
      try {
        // Builds aps_privacy as an IAB US Privacy string: "1YY" when CCPA applies and the user
        // opted out, "1YN" when it applies without opt-out, and "1--" when it does not apply.
        if (fAdsParams.isCcpaApply()) {
          if (fAdsParams.isCcpaOptOut()) {
            amazonGdpr.put("aps_privacy", "1YY");
          } else {
            amazonGdpr.put("aps_privacy", "1YN");
          }
        } else {
          amazonGdpr.put("aps_privacy", "1--");
        }
      } catch (Exception e) {
        FAdsUtils.writeLogs("banner amazon request error: " + e.getLocalizedMessage());
      }

      FAdsBannerSize bannerSizeObject = fAdsParams.getfAdsBannerSize();
      if (bannerSizeObject != null) {
        isAmazonLoading.set(true);
        DTBAdSize adSize = new DTBAdSize(bannerSizeObject.getBannerWidthDp(), bannerSizeObject.getBannerHeightDp(), fAdsParams.getAmazonBannerSlotUUID());
        adSize.setPubSettings(amazonGdpr);
        DTBAdRequest loader = new DTBAdRequest();
        loader.setSizes(adSize);
        // Both handlers clear isAmazonLoading and end by invoking the stored callback, with null
        // on failure and with the keywords on success.
        DTBAdCallback callback = new DTBAdCallback() {
          // Interface gets called when Amazon retrieves or fails
          @Override
          public void onFailure(@NonNull AdError adError) {
            isAmazonLoading.set(false);
            // Old keywords and price pairs are dropped so that readers no longer see the previous
            // bid's values after a failure.
            setAmazonKeywords(null);
            kvpDictionary.clear();
            if (adError != null) {
              FAdsUtils.writeLogs("banner amazon request failed: " + adError.getMessage(), map);
            } else {
              FAdsUtils.writeLogs("banner amazon request failed", map);
            }

            if (globalFunctionCallback != null) {
              globalFunctionCallback.invoke(null);
            }
          }

          @Override
          public void onSuccess(@NonNull DTBAdResponse dtbAdResponse) {
            isAmazonLoading.set(false);

            String keywords = "";
            if (dtbAdResponse != null) {
              keywords = dtbAdResponse.getMoPubKeywords();
              kvpDictionary.clear();

              AmazonNetwork.setAmazonKeywords(keywords);
              // The dictionary is refilled on a background thread, so the callback below may run
              // before getAmazonPriceKeywords can see the new price.
              setUpKvpDictionary(dtbAdResponse);
              FAdsUtils.writeLogs("banner amazon request success. Keywords: " + keywords, map);
            } else {
              FAdsUtils.writeLogs("banner amazon request success but without keywords", map);
            }

            if (globalFunctionCallback != null) {
              // Receives an empty string, not null, when the response object itself was null.
              globalFunctionCallback.invoke(keywords);
            }
          }
        };
        loader.loadAd(callback);
      } else {
        FAdsUtils.writeLogs("banner amazon request failed - banner size is empty", map);
        // The caller's callback is answered with null, as on every path that sends no request.
        if (functionCallback != null) {
          functionCallback.invoke(null);
        }
      }
    } else {
      FAdsUtils.writeLogs("banner amazon request failed - amazonBannerSlotUUID is empty", map);
      if (functionCallback != null) {
        functionCallback.invoke(null);
      }
    }
  }

  /**
   * Initializes amazon SDK
   */
  public static void initializeAmazon(Activity activity, FAds.FAdsParams fAdsParams, boolean isDebug) {
    try {
      if (!TextUtils.isEmpty(fAdsParams.getAmazonAppKey())) {
        // Registers the app key with the SDK; nothing is set up when the key is empty.
        AdRegistration.getInstance(fAdsParams.getAmazonAppKey(), activity);
        AdRegistration.enableLogging(fAdsParams.isLog());
        AdRegistration.enableTesting(fAdsParams.isAmazonTest());
        AdRegistration.useGeoLocation(true);
        AdRegistration.setMRAIDPolicy(MRAIDPolicy.MOPUB);
        FAdsUtils.writeLogs("Amazon initializeAmazon isConsentStatusUnknown: " + AdRegistration.isConsentStatusUnknown());
      } else {
        FAdsUtils.writeLogs("Amazon initializeAmazon is empty: " + fAdsParams.getAmazonAppKey());
      }
    } catch (NoClassDefFoundError e) {
      FAdsUtils.writeLogs("Amazon Banner NoClassDefFoundError onError: " + e.getLocalizedMessage());
    } catch (Exception e) {
      FAdsUtils.writeLogs("Amazon  Banner onError: " + e.getLocalizedMessage());
    }
  }

  /**
   * Loads network's parameters from key-value storage
   */
  public static void initializeAmazonParams(FAds.FAdsParams fAdsParams) {
    try {
      HashMap<String, String> amazon = fAdsParams.getBannerBidders().get(AmazonNetwork.NAME_NETWORK_AMAZON);
      if (amazon != null) {
        if (amazon.containsKey(AmazonNetwork.NAME_NETWORK_APP_KEY)) {

          fAdsParams.setAmazonAppKey(amazon.get(AmazonNetwork.NAME_NETWORK_APP_KEY));
        }
        if (amazon.containsKey(AmazonNetwork.NAME_NETWORK_LIMIT_REQUEST)) {
          // The setting is given in seconds and stored in milliseconds; for example "5" becomes
          // 5000.
          fAdsParams.setAmazonLimitRequest(Long.parseLong(amazon.get(AmazonNetwork.NAME_NETWORK_LIMIT_REQUEST)) * 1000);
        }
        if (amazon.containsKey(AmazonNetwork.NAME_NETWORK_IS_TEST)) {
          // Only the value 1 enables the flag; a value that is not a number throws, and the catch
          // below then skips every key after it.
          fAdsParams.setAmazonTest(Integer.parseInt(amazon.get(AmazonNetwork.NAME_NETWORK_IS_TEST)) == 1);
        }
        if (amazon.containsKey(AmazonNetwork.NAME_NETWORK_INTER_STATIC)) {
          fAdsParams.setAmazonIsStatic(Integer.parseInt(amazon.get(AmazonNetwork.NAME_NETWORK_INTER_STATIC)) == 1);
        }
      }
    } catch (Exception e) {
      FAdsUtils.writeLogs("Amazon  initializeAmazonParams onError: " + e.getLocalizedMessage());
    }
  }

  /**
   * return true if ad is loading
   */
  public static boolean checkIsAmazonLoading() {
    return isAmazonLoading.get();
  }

  /**
   * Drops the pending bidding callback
   */
  public static void resetLoading() {
    globalFunctionCallback = null;
  }

  /**
   * Set amazon banner's slot uuid
   */
  public static void setAmazonBannerSlotUUID(FAds.FAdsParams fAdsParams, HashMap<String, HashMap<String, String>> networkSettings) {
    // Reads the same slotUUID key as the interstitial setter, from whichever settings map the
    // caller passes; a missing key stores null.
    if (networkSettings.containsKey(AmazonNetwork.NAME_NETWORK_AMAZON)) {
      HashMap<String, String> amazon = networkSettings.get(AmazonNetwork.NAME_NETWORK_AMAZON);
      if (amazon != null) {
        fAdsParams.setAmazonBannerSlotUUID(amazon.get(AmazonNetwork.NAME_NETWORK_SLOT));
        FAdsUtils.writeLogs("Amazon setAmazonBannerSlotUUID: " + fAdsParams.getAmazonBannerSlotUUID());
      }
    }
  }

  /**
   * Set amazon interstitial's slot uuid
   */
  public static void setAmazonInterstitialSlotUUID(FAds.FAdsParams fAdsParams, HashMap<String, HashMap<String, String>> networkSettings) {
    if (networkSettings.containsKey(AmazonNetwork.NAME_NETWORK_AMAZON)) {
      HashMap<String, String> amazon = networkSettings.get(AmazonNetwork.NAME_NETWORK_AMAZON);
      if (amazon != null) {
        fAdsParams.setAmazonInterstitialSlotUUID(amazon.get(AmazonNetwork.NAME_NETWORK_SLOT));
        FAdsUtils.writeLogs("Amazon setAmazonInterstitialSlotUUID: " + fAdsParams.getAmazonInterstitialSlotUUID());
      }
    }
  }

  /**
   * Returns amazon keywords. Thread-safe
   */
  synchronized private static String getAmazonKeywords() {
    return amazonKeywords;
  }

  /**
   * Sets amazon keywords. Thread-safe
   */
  synchronized private static void setAmazonKeywords(String amazonKeywords) {
    AmazonNetwork.amazonKeywords = amazonKeywords;
  }

  /**
   * Returns amazon price point. Thread-safe
   */
  synchronized public static String getAmazonPriceKeywords() {
    try {
      String price = null;
      // The first value of the "amznp" list is the price; an empty list throws inside the try and
      // yields null.
      if (kvpDictionary.containsKey("amznp")) {
        price = kvpDictionary.get("amznp").get(0);
      }
      return price;
    } catch (Exception e) {
      FAdsUtils.writeLogs("Amazon  getAmazonPriceKeywords onError: " + e.getLocalizedMessage() + " \n" + kvpDictionary);
      return null;
    }
  }

  /**
   * Copies the response's key-value dictionary on a background thread
   */
  @SuppressWarnings("unchecked")
  private static void setUpKvpDictionary(final DTBAdResponse dtbAdResponse) {
    try {
      Runnable networkThread = new Runnable() {
        @Override
        public void run() {
          try {
            // getKvpDictionary is called by reflection with setAccessible; a null or non-map
            // result, or a null key or value that ConcurrentHashMap rejects, throws and is only
            // logged.
            FadsReflection.MethodBuilder methodBuilder = new FadsReflection.MethodBuilder(dtbAdResponse, "getKvpDictionary");
            Object mObjectResult = methodBuilder.setAccessible().execute();
            kvpDictionary.putAll((Map) mObjectResult);
            FAdsUtils.writeLogs("banner amazon kvpDictionary setup: " + mObjectResult);

          } catch (Exception e) {
            FAdsUtils.writeLogs("FadsReflection banner amazon kvpDictionary executeOnBackgroundThread error: " + e.getLocalizedMessage());
          }
        }
      };
      FadsTasksManager.getInstance().executeOnBackgroundThread(networkThread);

    } catch (Exception e) {
      FAdsUtils.writeLogs("FadsReflection banner amazon kvpDictionary error: " + e.getLocalizedMessage());
    }
  }
}
