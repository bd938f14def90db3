/*
 * Hosts the libGDX game as an Android activity and links it to billing, ads, consent, analytics
 * and A/B config. onCreate builds a GameContext, registers this activity as its event sender, ad
 * callback, web bridge and purchase control, then hands it to libGDX. onGameCreate sets up the
 * device guid, starts the advertising-id lookup (whose callback asks for consent) and creates the
 * billing client. onConsentUpdated then sets up analytics and the ad config, and once the consent
 * dialog flow finishes it starts FadsProxy a single time. Billing callbacks decide the premium
 * state, which hides banners and blocks interstitials, and store it in Prefs under "remove".
 */
package com.garvatia.liner;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.preference.PreferenceManager;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAdRevenue;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.badlogic.gdx.backends.android.AndroidPreferences;
import com.facebook.FacebookSdk;
import com.lanbezo.fadscontroler.FadsProxy;
import com.lanbezo.fadscontroler.FadsProxyDelegate;
import com.safedk.android.analytics.brandsafety.BrandSafetyUtils;
import com.safedk.android.analytics.brandsafety.DetectTouchUtils;
import com.safedk.android.utils.Logger;
import com.garvatia.liner.push.MessageNotification;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;

import app.abtest.AbTestManager;
import app.abtest.ConfigListener;
import app.ads2.ParamType;
import app.ads2.TypedParams;
import ads.AdCallback;
import ads.AdConfig;
import ads.AdConfigLoader;
import app.analytics.EventNameMap;
import app.analytics.ParamStore;
import app.analytics.TypedValue;
import app.billing.BillingManager;
import app.billing.BillingPurchaseFlow;
import app.billing.BillingResponse;
import app.bridge.ActionHandler;
import app.bridge.PurchaseControl;
import app.bridge.VibrationController;
import app.bridge.WebBridge;
import app.game3.Constants;
import com.almedex.applovinmax.EventPriority;
import app.game3.VibrationHelper;
import app.consent2.CmpManager;
import app.consent2.CmpState;
import app.anr2.DeveloperTools;
import app.error.JsonBuilder;
import links.Services;
import app.permission.NotificationPermission;
import app.purchase.PurchaseTokenStore;
import app.purchase.TokenListener;
import app.subscription.SubscriptionApi;
import app.game2.GfxUtil;
import app.game2.Logger2;
import app.game2.Prefs;
import app.game2.SessionTimer;

public class AndroidLauncher extends AndroidApplication implements ActionHandler, AdCallback, PurchaseControl, WebBridge {
	/**
	 * Default shared preferences; onCreate wraps them in AndroidPreferences and gives them to
	 * Prefs, which the rest of the class reads and writes.
	 */
	private SharedPreferences preferences;
	private GameContext gameState;
	private BillingManager billingManager;
	/**
	 * Holds the start timestamp set in initFAds, then FAdsInitialized overwrites it with the
	 * elapsed milliseconds.
	 */
	private long adsInitStartTime;
	/**
	 * Last placement given to displayInterstitial; the readiness checks use it, and the FadsProxy
	 * event callback adds it to interstitial events that carry no placement.
	 */
	private String interstitialPlacement = "";
	/**
	 * Written only by applyBannerState and read by the FAdsBannerPosition callback: 1 puts the
	 * banner at the top, 2 at the bottom, any other value hides it.
	 */
	private int bannerPosition;
	/**
	 * When false, FAdsBannerPosition hides the banner. disableAdsAfterPurchase clears it through
	 * applyBannerState.
	 */
	private boolean bannerEnabled;
	/**
	 * Static, so it lasts beyond one activity instance; checkLaunchBonus sets it and initAnalytics
	 * reads and clears it after reporting APPLICATION_OPEN.
	 */
	private static boolean launchByPush;
	private VibrationHelper platformHelper;
	/**
	 * Filled by initInAppProducts before the BillingManager is built, so both arrays are set
	 * whenever billingManager is non-null, which restorePurchases and onSetupFinished rely on.
	 */
	private static String[] inAppProductIds;
	private static String[] subscriptionProductIds;

	/**
	 * Sets the SKU names, then builds the BillingManager whose listener turns store purchases into
	 * premium state. If construction throws, the error is only logged and billingManager stays
	 * null, so every buy and restore method returns early.
	 */
	private void initInAppProducts() {
		GameContext.inAppSku2 = "com.inapp.2";
		GameContext.inAppSku1 = "com.inapp.1";
		GameContext.monthlySubscriptionSku = "monthly.subscription.2.99";
		GameContext.weeklySubscriptionSku = "weekly.subscription.1.99";
		Logger2.logWarning(getClass().getSimpleName(), "initInApp Start");
		inAppProductIds = new String[]{"com.inapp.2", "com.inapp.1"};
		subscriptionProductIds = new String[]{"weekly.subscription.1.99", "monthly.subscription.2.99"};
		try {
			billingManager = new BillingManager(this, new BillingManager.PurchaseListener() {
				@Override
				public void onPurchasesChanged(int code, List<Purchase> purchases) {
					// The decoded result is used only in the log line below.
					BillingResponse result = BillingResponse.fromCode(code);
					// A null list returns before "remove" or premium state is touched, so the
					// previous state stays as it was.
					if (purchases == null) return;

					Logger2.logWarning(
							getClass().getSimpleName(),
							"Purchases updated. Code=" + result + ". Purchases size = " + purchases.size()
					);

					// Set when any purchased ad-removal product is seen; after the loop it
					// replaces the stored flag. For example, a non-null empty list writes false
					// and turns premium off.
					boolean isRemoveAdsActive = false;

					for (Purchase purchase : purchases) {
						// Only purchases in the PURCHASED state count; every other purchase is
						// skipped before its products are looked at.
						if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) continue;

						for (String product : purchase.getProducts()) {
							GfxUtil.logTagged("BillingManager", "String product: " + product);

							// Two subscriptions and one one-off product all count as ad removal.
							boolean isAdRemovalProduct = Objects.equals(product, "weekly.subscription.1.99")
									|| Objects.equals(product, "monthly.subscription.2.99")
									|| Objects.equals(product, "and_oneline_remove_ads");

							if (isAdRemovalProduct) {
								GfxUtil.logTagged("BillingManager", "Found ad removal product: " + product);
								// A token not yet marked processed goes through the full
								// ad-disabling path. A known token instead asks the server for the
								// subscription status by order id, and that reply may switch
								// premium on or off later.
								if (!PurchaseTokenStore.isPurchaseProcessed(purchase.getPurchaseToken(),
										purchase.getPurchaseTime(), "BillingManager").processed) {
									disableAdsAfterPurchase(product, purchase);
								} else {
									checkSubscriptionStatus(purchase.getOrderId());
								}
								// Set even when the server check is still pending, so the flag
								// written below is true for any owned ad-removal product.
								isRemoveAdsActive = true;
							} else {
								// Products ending in "_consumable" are only consumed here; the
								// result arrives in onConsumed, and nothing is sent to the
								// purchase tracker.
								if (product.endsWith("_consumable")) {
									try {
										billingManager.consumePurchase(purchase);
									} catch (Exception e) {
										GfxUtil.logTagged("BillingManager", "Exception consumeAsync: " + e.getLocalizedMessage());
									}
								} else {
									GfxUtil.logTagged("BillingManager", "Processing non-ad-removal product: " + product);
									// The two in-app packs are only logged; granting items is not
									// done here.
									if (product.equals("com.inapp.2")) {
										Logger2.logDebug("product.equals(And_InApPackSolver) . Add items");
									} else if (product.equals("com.inapp.1")) {
										Logger2.logDebug("product.equals(And_InApPackEnjoy) . Add items");
									}

									if (gameState.getPurchaseTracker() != null) {
										// Revenue is taken from the store price map by SKU; for
										// SKUs other than the two packs no "revenue" key is added.
										HashMap<String, String> priceMap = GameContext.getIapPrices();
										HashMap<String, String> purchaseData = new HashMap<>();
										purchaseData.put("sku", product);
										purchaseData.put("payload", purchase.getDeveloperPayload());
										purchaseData.put("success", "1");
										purchaseData.put("order_id", purchase.getOrderId());

										if (product.equals("com.inapp.2")) {
											purchaseData.put("revenue", priceMap.get(GameContext.inAppSku2));
										} else if (product.equals("com.inapp.1")) {
											purchaseData.put("revenue", priceMap.get(GameContext.inAppSku1));
										}

										gameState.getPurchaseTracker().sendPurchase(purchaseData);
										// Flushed right after sending so the purchase leaves the
										// queue without waiting for a later flush.
										gameState.getPurchaseTracker().flush();
									}
								}
							}
						}
					}

					// Written before the gameState check, so the flag is saved even when no game
					// context exists yet.
					Prefs.putBoolean("remove", isRemoveAdsActive);
					if (gameState != null) {
						if (isRemoveAdsActive) {
							gameState.onPremiumEnabled();
						} else {
							gameState.onPremiumDisabled();
						}
					}
					GfxUtil.logTagged("BillingManager", "Final SM.ADS_REMOVE state: " + isRemoveAdsActive);
				}

				@Override
				public void onAcknowledged(Purchase purchase, BillingResult billingResult) {
					// Only logs each product's acknowledge result.
					for (String product : purchase.getProducts()) {
						Logger2.logWarning(
								getClass().getSimpleName(),
								"billing acknowledge finished for iap: "
										+ product + " with result " + billingResult.getResponseCode()
						);
					}
				}

				@Override
				public void onSetupFinished() {
					// Skips the product queries when billingManager is null, for example after
					// onDestroy has cleared it.
					if (billingManager != null) {
						Logger2.logWarning(
								getClass().getSimpleName(),
								"billing setup finished"
						);
						// Product details are fetched for both product types, "inapp" and "subs",
						// with the id arrays set in initInAppProducts.
						billingManager.querySkuDetails(
								"inapp",
								Arrays.asList(inAppProductIds)
						);
						billingManager.querySkuDetails(
								"subs",
								Arrays.asList(subscriptionProductIds)
						);
					}
				}

				@Override
				public void onConsumed(Purchase purchase, BillingResult billingResult) {
					for (String product : purchase.getProducts()) {
						Logger2.logWarning(
								getClass().getSimpleName(),
								"billing consume finished for iap: "
										+ product + " with result " + billingResult.getResponseCode()
						);
					}
				}
			});
		} catch (Exception exception) {
			GfxUtil.logTagged("BillingManager", "billing  inventory error: " + exception.getLocalizedMessage());
		}
	}

	/**
	 * Builds a language-country tag: language "en" with country "US" gives "en-US", and an empty
	 * country gives "en-". Android N and later read the first entry of the locale list; older
	 * versions use the single configuration locale.
	 */
	private void initLocale() {
		Locale locale;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			locale = getResources().getConfiguration().getLocales().get(0);
		} else {
			locale = getResources().getConfiguration().locale;
		}
		String country = locale.getCountry();
		Constants.languageCode = GameContext.currentLocale = locale.getLanguage() + "-" + country;
	}

	/**
	 * Consent flow used by onConsentUpdated, requestConsent and showPrivacySettings.
	 */
	private final TcfConsentManager adsFlow = new TcfConsentManager();
	/**
	 * Checked and set by tryInitFAds so that initFAds and the delayed startAds run once per
	 * activity instance.
	 */
	private final AtomicBoolean fadsInitStarted = new AtomicBoolean();

	/**
	 * Registers the delegate first so callbacks have a target, then passes user id, CCPA state,
	 * banner and interstitial enablement based on premium, tablet flag and the event tokens, and
	 * finally initializes with no config. The real config JSON comes later through onConfigChanged
	 * or initializeAdsConfig.
	 */
	private void initFAds() {
		adsInitStartTime = System.currentTimeMillis();
		FadsProxy.FAdsProxySetDelegate(new FadsProxyDelegate() {
			@Override
			public void FAdsABTestStateChanged(String name, String group) {
			}

			@Override
			public void FAdsAdjustReporting(double revenue, String adNetwork, String currency, String adType) {
			}

			@Override
			public void FAdsBannerPosition(View v, int top, int left, boolean addToTop) {
				// Hiding here does not return, so the layout gravity below is still updated for a
				// later show.
				if (!bannerEnabled) {
					FadsProxy.FAdsProxyBannerHide();
				}
				try {
					// The cast assumes the banner sits in a FrameLayout; any other params type
					// throws, and the catch only logs it.
					FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) v.getLayoutParams();
					switch (bannerPosition) {
						case 1:
							params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
							v.setLayoutParams(params);
							break;
						case 2:
							params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
							v.setLayoutParams(params);
							break;
						default:
							FadsProxy.FAdsProxyBannerHide();
							break;
					}
				} catch (Exception e) {
					GfxUtil.logMessage("FAdsBannerPosition Error: " + e.getLocalizedMessage());
				}
			}

			@Override
			public void FAdsEndedFullscreen() {
			}

			@Override
			public void FAdsEvent(String eventName, HashMap<String, TypedParams> params, int priority) {
				Logger2.logDebug("Client events from FAdsEvent BEFORE Analytics: service=" + priority + ", Event: " + eventName + ". Params: " + params);
				if (TextUtils.isEmpty(eventName)) return;

				// Interstitial events that lack a placement get the last one from
				// displayInterstitial, as a STRING param.
				if (eventName.contains("ad_interstitial") && !params.containsKey("placement")) {
					params.put("placement", new TypedParams(interstitialPlacement, ParamType.STRING));
				}

				// "ad_banner_request" always goes only to ADS_FIREBASE, whatever its priority.
				// Otherwise DEFAULT and unknown priorities go to ADS_FIREBASE, IMPORTANT goes to
				// ADS_ALL, and DEBUG is dropped.
				if (eventName.equals("ad_banner_request")) {
					AnalyticsTracker.trackEvent(eventName, AnalyticsTracker.convertParams(params), AnalyticsTracker.TrackTarget.ADS_FIREBASE);
				} else if (priority == EventPriority.DEFAULT.getPriority()) {
					AnalyticsTracker.trackEvent(eventName, AnalyticsTracker.convertParams(params), AnalyticsTracker.TrackTarget.ADS_FIREBASE);
				} else if (priority == EventPriority.IMPORTANT.getPriority()) {
					AnalyticsTracker.trackEvent(eventName, AnalyticsTracker.convertParams(params), AnalyticsTracker.TrackTarget.ADS_ALL);
				} else if (priority == EventPriority.DEBUG.getPriority()) {
					// Do nothing
				} else {
					AnalyticsTracker.trackEvent(eventName, AnalyticsTracker.convertParams(params), AnalyticsTracker.TrackTarget.ADS_FIREBASE);
				}
			}

			@Override
			public void FAdsInitialized() {
				// Turns the start timestamp into elapsed time. Start 10000 and finish 13500 give
				// 3500 ms, saved as 3 seconds under "max_time" by integer division.
				adsInitStartTime = System.currentTimeMillis() - adsInitStartTime;
				Prefs.putSharedLong("max_time", (adsInitStartTime / 1000));
				GfxUtil.logMessage("fads module initialized");

			}

			@Override
			public void FAdsInterstitialReportingOverThreshold() {
			}

			@Override
			public void FAdsOnImpressionRevenue(int revenue, String adUnitId) {
			}

			@Override
			public void FAdsOnUpdateLTVRevenue(double ltvRevenue) {
			}

			@Override
			public void FAdsProxyABTestFeatureEngaged(String feature, String trackingId, boolean isEngaged) {
			}

			@Override
			public void FAdsProxyABTestStateReceived(String testName, String trackingId) {
			}

			@Override
			public void FAdsRevenueData(String jsonData) {
				try {
					if (!TextUtils.isEmpty(jsonData)) {
						AdjustAdRevenue adjustAdRevenue = new AdjustAdRevenue("applovin_max_sdk");
						// The payload is parsed as a plain number, so "0.0125" reports 0.0125 USD.
						// Any other text throws NumberFormatException, which is caught and logged.
						adjustAdRevenue.setRevenue(Double.parseDouble(jsonData), "USD");
						Adjust.trackAdRevenue(adjustAdRevenue);
						GfxUtil.logMessage("FAdsRevenueData:" + adjustAdRevenue);
					}
				} catch (Exception e) {
					GfxUtil.logMessage("FABConfig FAdsRevenueData error:" + e.getLocalizedMessage());
				}
			}

			@Override
			public void FAdsRewardedReady(boolean isReady) {
			}

			@Override
			public void FAdsShouldReward() {
				// Reward granting is left entirely to the game context.
				gameState.rewardUser();
			}

			@Override
			public void FAdsStartedFullscreen() {
			}
		});

		// User id and CCPA state are set before initialization so the first requests already carry
		// them.
		FadsProxy.FAdsProxySetUserId(GameContext.userId);

		FadsProxy.FAdsProxySetCCPA(this, CmpManager.getCurrentState().isCcpaApply(), CmpManager.getCurrentState().isCcpaOptOut());
		FadsProxy.FAdsProxyEnableBanner(this, !gameState.isPremium());
		FadsProxy.FAdsProxyEnableInterstitial(this, !gameState.isPremium());
		FadsProxy.FAdsProxySetIsTablet(DeviceIds.isLargeTablet(this));
		FadsProxy.FAdsSetAdjustInitialized(true);
		// Each ad event name is mapped to the token found under that name in EventNameMap; a
		// missing entry passes null.
		FadsProxy.FAdsSetAdjustEventToken("ad_interstitial_impression_v2",
				EventNameMap.getEventNameMap().get("ad_interstitial_impression_v2"));
		FadsProxy.FAdsSetAdjustEventToken("ad_rewarded_impression_v2",
				EventNameMap.getEventNameMap().get("ad_rewarded_impression_v2"));
		FadsProxy.FAdsSetAdjustEventToken("ad_banner_click",
				EventNameMap.getEventNameMap().get("ad_banner_click"));
		FadsProxy.FAdsSetAdjustEventToken("ad_interstitial_click",
				EventNameMap.getEventNameMap().get("ad_interstitial_click"));
		FadsProxy.FAdsSetAdjustEventToken("ad_rewarded_click",
				EventNameMap.getEventNameMap().get("ad_rewarded_click"));

		FadsProxy.FAdsProxyInitializeConfig(this, null, null, "");
	}

	/**
	 * Fills the static app and device fields. It is called from onCreate and again from
	 * onConsentUpdated. On NameNotFoundException only appVersion gets a fallback and buildCode
	 * keeps its earlier value.
	 */
	private void initAppInfo() {
		try {
			Constants.appVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			Constants.buildCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException nameNotFoundException) {
			Constants.appVersion = "2.2.41";
		}

		Constants.bundleIdKey = getPackageName();
		// Uses isLargeScreen, while the ads config and FadsProxy use isLargeTablet, so the two
		// device labels can differ.
		Constants.platformName = DeviceIds.isLargeScreen(this) ? "tablet" : "phone";
		Constants.myPlatform = Build.MODEL;
		Constants.osName = Build.VERSION.RELEASE;
		Constants.osKey = "android";
		Constants.brandKey = Build.BRAND;
		Constants.storeName = "google_play";

		GameContext.storeUrl = "market://details?id=" + getPackageName();
	}

	/**
	 * Turns every ad path off in order: the ad manager, premium state, ad state reset, banner
	 * (through FadsProxy and applyBannerState, which also clears bannerEnabled for later position
	 * callbacks), interstitial and rewarded. Then it reports the purchase once per token.
	 */
	private void disableAdsAfterPurchase(String sku, Purchase purchase) {
		if (gameState.adManager != null) {
			gameState.adManager.setEnabled(false);
		}
		gameState.onPremiumEnabled();
		gameState.resetAdsState();
		FadsProxy.FAdsProxyEnableBanner(this, false);
		applyBannerState(false, Gravity.BOTTOM, interstitialPlacement);
		FadsProxy.FAdsProxyEnableInterstitial(this, false);
		FadsProxy.FAdsProxyEnableRewarded(this, false);

		GfxUtil.logTagged("BillingManager", "invokeStateAdsDisable: " + sku + ", " + purchase);

		if (purchase != null && purchase.getPurchaseToken() != null) {
			// The token check stops a second server report for the same purchase token.
			if (!PurchaseTokenStore.isPurchaseTokenProcessed(purchase.getPurchaseToken(), "BillingManager")) {
				BillingPurchaseFlow.sendPurchaseEvent(AnalyticsTracker.currentAdid, Constants.deviceIdKey,
						DeviceIds.stripIdPrefix(Constants.altVariant),
											sku, purchase.getOrderId(),
											purchase.getPurchaseToken(),
											Constants.appVersion,
											purchase.getPurchaseTime());
			}
		}

		// "remove" is written here only when a tracker exists, but onPurchasesChanged writes the
		// flag after its loop in any case.
		if (gameState.getPurchaseTracker() != null) {
			gameState.getPurchaseTracker().flush();
			Prefs.putBoolean("remove", true);
		}
	}

	/**
	 * Thin wrapper; the once-only guard is in tryInitFAds.
	 */
	private void startFAds(String _mediationConfigUrl, String _mediationStatsUrl) {
		tryInitFAds(_mediationConfigUrl, _mediationStatsUrl);
	}

	private void placeBanner(boolean on, int position, String placement) {
		applyBannerState(on, position, placement);
	}

	/**
	 * Stores the requested state for FAdsBannerPosition, then shows or hides at once. (true, 2)
	 * shows the banner, while (true, -1) or any false hides it and logs "place banner none".
	 */
	private void applyBannerState(boolean adsState, int alignment, String placement) {
		bannerPosition = alignment;
		bannerEnabled = adsState;

		if (adsState && (alignment != -1)) {
			FadsProxy.FAdsProxyBannerShow(this, null, null);
		} else {
			FadsProxy.FAdsProxyBannerHide();
			GfxUtil.logMessage("place banner none");
		}
	}

	private void sendInterstitialNeeded(HashMap<String, String> params) {
		// String params are turned into typed values and sent to every analytics target.
		HashMap<String, TypedValue> mappedParams = AnalyticsTracker.toParamMap(params);
		AnalyticsTracker.trackEvent("interstitial_needed", mappedParams, AnalyticsTracker.TrackTarget.ALL);
	}

	/**
	 * Requests the subscription status for the purchase and updates the ads state.
	 *
	 * @param transactionId order id of the purchase
	 */
	private void checkSubscriptionStatus(@NonNull String transactionId) {
		// Without a game context the server request is skipped, because no state could take the
		// answer.
		if (gameState == null) return;

		SubscriptionApi.getSubscription(transactionId, new TokenListener() {
			@Override
			public void onValue(String value) {
				// active, trial and grace-period turn premium on; paused, hold, finished and
				// canceled turn it off; any other value is only logged and leaves the state
				// unchanged.
				switch (value) {
					case "active":
					case "trial":
					case "grace-period":
						gameState.onPremiumEnabled();
						break;
					case "paused":
					case "hold":
						gameState.onPremiumDisabled();
						break;
					case "finished":
					case "canceled":
						gameState.onPremiumDisabled();
						break;
					default:
						GfxUtil.logTagged("BillingManager", "qqq iap requestAppStoreReceipt ERROR. UNKNOWN KIND. transactionId = " + transactionId);
						break;
				}
			}
		});
	}

	/**
	 * The first call links the ad manager to this activity, runs initFAds and schedules startAds
	 * 2000 ms later on the handler; later calls only log. The URL arguments are passed through
	 * from onConsentUpdated.
	 */
	private void tryInitFAds(String _mediationConfigUrl, String _mediationStatsUrl) {
		if (!fadsInitStarted.get()) {
			fadsInitStarted.set(true);

			if (gameState != null && gameState.adManager != null) {
				gameState.adManager.setListener(this);
			}

			initFAds();

			getHandler().postDelayed(new Runnable() {
				@Override
				public void run() {
					if (gameState != null) {
						gameState.startAds();
					}
				}
			}, 2000);
		} else {
			GfxUtil.logMessage("tryToInitializeFAds already called before.");
		}
	}

	/**
	 * Set by either consent callback and read by isConsentHandled; once set, askConsent does
	 * nothing.
	 */
	private boolean consentHandled;

	/**
	 * Called from the advertising-id callback in onGameCreate, with the guid set earlier in that
	 * method.
	 */
	private void askConsent() {
		if (!consentHandled) {
			GfxUtil.logMessage("CMP askCmp: ");

			gameState.initConsent(new CmpManager.CmpListener() {
				@Override
				public void onStateChanged(CmpState oldState, CmpState newState) {
					consentHandled = true;

					GfxUtil.logMessage("CMP consent changed from: " +
							oldState.getConsentVersion() + " to " + newState.getConsentVersion());

				}

				@Override
				public void onError(String error) {
					consentHandled = true;
					GfxUtil.logMessage("CMP error: " + error);
				}
			}, GameContext.deviceGuid);
		}
	}

	/**
	 * Any launch or new intent that carries extras counts as a push launch. It sets the static
	 * flag read by initAnalytics, writes "bonus" false into the extras and sends launch_by_push to
	 * all targets.
	 */
	private void checkLaunchBonus(Bundle bundle) {
		launchByPush = true;
		if (bundle != null) {
			GfxUtil.logMessage("checkBonus " + bundle + ", IS_FORCE_DAILY: false, LAUNCH_BY_PUSH: " + launchByPush);
		}
		bundle.putBoolean("bonus", false);

		AnalyticsTracker.trackEvent("launch_by_push", null, AnalyticsTracker.TrackTarget.ALL);
	}

	/**
	 * Fills the static ad request fields. It reads Constants set by initAppInfo and the
	 * advertising-id callback, so it runs after them in onConsentUpdated. The last line needs
	 * gameState.adManager to be non-null.
	 */
	private void initAdsConfig() {
		AdConfig.defaultString = "liner";
		AdConfig.appVersion = Constants.appVersion;
		AdConfig.packageName = Constants.bundleIdKey;

		String adsBuild = FadsProxy.FAdsProxyVersion();
		if (TextUtils.isEmpty(adsBuild)) {
			AdConfig.sdkVersion = "9999";
		} else {
			AdConfig.sdkVersion = adsBuild.substring(0, Math.min(adsBuild.length(), 9));
		}

		AdConfig.deviceType = DeviceIds.isLargeTablet(this) ? "tablet" : "phone";
		AdConfig.fallbackId = Prefs.getString("devID");
		AdConfig.adId = Prefs.getString("guid");
		AdConfig.flavor = Constants.altVariant;
		AdConfig.debug = Constants.loggingEnabled;
		AdConfig.softwareName = "android" + Build.VERSION.RELEASE;
		AdConfig.osName = "android";
		AdConfig.osVersion = Build.VERSION.RELEASE;
		AdConfig.orientation = "port";
		AdConfig.defaultPrefix = "2.2.64";
		gameState.adManager.setEnabled(!gameState.isPremium());
	}

	private void initAnalytics() {
		// The stored CCPA opt-out flag drives Adjust, analytics and the Facebook SDK settings
		// below.
		boolean isOptOut = Prefs.getSharedBoolean("f_ccpa_opt_out");

		AnalyticsTracker.initAdjust(this, "YOUR_ADJUST_APP_TOKEN", isOptOut);
		AnalyticsTracker.initAnalytics(this, isOptOut);

		try {
			AnalyticsTracker.setUserId2(GameContext.userId);
		} catch (Exception e) {
			GfxUtil.logMessage("InitAnalytics error: setFirebaseUserId " + e.getLocalizedMessage());
		}

		// Without opt-out the Facebook SDK is fully started with auto logging and advertiser id;
		// with opt-out those switches are turned off and it is not initialized.
		if (!isOptOut) {
			try {
				FacebookSdk.setAutoInitEnabled(true);
				FacebookSdk.setAutoLogAppEventsEnabled(true);
				FacebookSdk.setAdvertiserIDCollectionEnabled(true);
				FacebookSdk.fullyInitialize();
			} catch (Exception e) {
				GfxUtil.logMessage("InitAnalytics error: FacebookSd k" + e.getLocalizedMessage());
			}
		} else {
			try {
				FacebookSdk.setAutoInitEnabled(false);
				FacebookSdk.setAutoLogAppEventsEnabled(false);
				FacebookSdk.setAdvertiserIDCollectionEnabled(false);
			} catch (Exception e) {
				GfxUtil.logMessage("InitAnalytics error: FacebookSdk isOptOut " + e.getLocalizedMessage());
			}
		}

		try {
			// eventSender is this activity, so APPLICATION_OPEN goes through trackEvent to every
			// analytics target. Clearing launchByPush afterwards makes a push launch count only
			// once.
			if (gameState.eventSender != null) {
				HashMap<String, String> params = new HashMap<>();
				params.put("LAUNCH_TYPE", "COLD");
				params.put("PUSH_TYPE_ID", launchByPush ? "local" : "empty");
				gameState.eventSender.trackEvent("APPLICATION_OPEN", params, false);
				launchByPush = false;
			}
		} catch (Exception e) {
			GfxUtil.logMessage("InitAnalytics error: launch_by_push " + e.getLocalizedMessage());
		}
	}

	@Override
	public void buyMonthlySubscription(boolean isFromBonus) {
		// Without billing the call does nothing. A failure to record the ad start time is logged,
		// and the purchase flow still starts with the monthly SKU.
		if (billingManager == null) return;
		try {
			gameState.adManager.recordStartTime();
		} catch (Exception exception) {
			Logger2.logError("BuyItem", "Error setting adModule timestamp " + exception);
		}
		BillingPurchaseFlow.checkSubscription(this, gameState.getPurchaseContext(), gameState, billingManager, "monthly.subscription.2.99");
	}

	@Override
	public boolean isConsentDialogNeeded() {
		// A dialog is needed when the CMP asks for one, or when the server has not responded and
		// no "granted_consent" is stored. For example, no CMP request plus a stored grant gives
		// false, while no CMP request, no server reply and no grant gives true.
		boolean isNeedShowPermissionDialog = !(!CmpManager.getCurrentState().isNeedShowDialog() && (CmpManager.isServerResponded() || Prefs.getBoolean("granted_consent")));

		GfxUtil.logMessage("is GDPR apply: " + CmpManager.getCurrentState().isGdprApply());
		GfxUtil.logMessage("is FAdsProxyIsNeedShowConsent: " + isNeedShowPermissionDialog);
		GfxUtil.logMessage("is need show dialog: " + CmpManager.getCurrentState().isNeedShowDialog());
		GfxUtil.logMessage("is GDPR Consented: " + CmpManager.getCurrentState().isGdprConsented());
		GfxUtil.logMessage("is User clicked btn Consented: " + Prefs.getBoolean("granted_consent"));

		return isNeedShowPermissionDialog;
	}

	@Override
	public void showAd(String service, String evt) {
		// Shows only when the rewarded ready state is 0, the same test isRewardedReady uses;
		// otherwise the request is dropped.
		if (FadsProxy.FAdsProxyRewardedReadyState() == 0) {
			FadsProxy.FAdsProxyRewardedShow(service, evt);
		}
	}

	@Override
	public void setBannerState(String placement, AdConfigLoader.BannerState state, int align) {
		// Work is posted 50 ms later on the handler. Premium always hides. PLACE with align 1 or 2
		// shows, and any other align hides. HIDE hides. Any other state makes no call.
		getHandler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (!gameState.isPremium()) {
					switch (state) {
						case PLACE:
							switch (align) {
								case 1:
									placeBanner(true, align, placement);
									break;
								case 2:
									placeBanner(true, align, placement);
									break;
								default:
									placeBanner(false, align, placement);
									break;
							}
							break;
						case HIDE:
							placeBanner(false, align, placement);
							break;
					}
				} else {
					placeBanner(false, align, placement);
				}
			}
		}, 50);

	}

	@Override
	public void displayInterstitial(String placement) {
		// Premium returns before the placement is stored, so interstitialPlacement keeps its
		// earlier value.
		if (gameState.isPremium()) return;
		interstitialPlacement = placement;
		HashMap<String, String> params = new HashMap<>();
		// The ready state is read again for each check. States 3, 4 and 5 each send
		// interstitial_needed with their own reason key. Only state 0 schedules a show 70 ms
		// later, after recording the ad start time.
		if (FadsProxy.FAdsProxyInterstitialReadyState(interstitialPlacement) == 3) {
			params.put("notсached", placement);
			sendInterstitialNeeded(params);
		}
		if (FadsProxy.FAdsProxyInterstitialReadyState(interstitialPlacement) == 4) {
			params.put("skipbyinterdelay", placement);
			sendInterstitialNeeded(params);
		}
		if (FadsProxy.FAdsProxyInterstitialReadyState(interstitialPlacement) == 5) {
			params.put("skipbyrewardeddelay", placement);
			sendInterstitialNeeded(params);
		}
		if (FadsProxy.FAdsProxyInterstitialReadyState(interstitialPlacement) == 0) {
			getHandler().postDelayed(new Runnable() {
				@Override
				public void run() {
					// Checked again inside the posted task because the game context or ad manager
					// may be gone by the time it runs.
					if (gameState != null && gameState.adManager != null) {
						gameState.adManager.recordStartTime();
						FadsProxy.FAdsProxyInterstitialShow(placement, null);
					}
				}
			}, 70);

		}
	}

	@Override
	public boolean isRewardedReady(String service) {
		return FadsProxy.FAdsProxyRewardedReadyState() == 0;
	}



	@Override
	public void trackEvent(String eventName, HashMap<String, String> params) {
		// Events with a null or empty name are dropped here, unlike the three-argument overload.
		if (!TextUtils.isEmpty(eventName)) {
			AnalyticsTracker.trackEvent(eventName, AnalyticsTracker.toParamMap(params), AnalyticsTracker.TrackTarget.ALL);
		}
	}

	@Override
	public void trackError(String message, boolean isException) {
		AnalyticsTracker.trackError(message, isException);
	}

	@Override
	public VibrationController getVibrationController() {
		return platformHelper;
	}

	/**
	 * One-shot guard. The first call uses it up even with false, so grantConsent(false) followed
	 * by grantConsent(true) never forwards a grant.
	 */
	private boolean consentGrantSent = false;

	@Override
	public void grantConsent(final boolean consentGiven) {
		if (consentGrantSent) return;
		consentGrantSent = true;

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (consentGiven) {
					FadsProxy.FAdsProxyGrantConsent(AndroidLauncher.this, true);
				}
			}
		});
	}

	@Override
	public void onConfigChanged(boolean fromNetwork) {
		// The interstitial switch is refreshed before the fromNetwork check, so a stored config
		// updates it too.
		gameState.adManager.setEnabled(!gameState.isPremium());
		// Only a config from the network re-initializes FadsProxy, and only when the ad manager
		// has one; the JSON is handed over on the UI thread.
		if (!fromNetwork) return;
		if (gameState.adManager.getConfig() == null) return;

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				FadsProxy.FAdsProxyInitializeConfig(AndroidLauncher.this, gameState.adManager.getConfig().configData.json, "ads", "");
				GfxUtil.logMessage("Ad Config before module: " + gameState.adManager.getConfig().configData.json);
			}
		});

		// After a network config the purchase tracker is flushed when one exists.
		if (gameState.getPurchaseTracker() != null) {
			gameState.getPurchaseTracker().flush();
		}
	}

	@Override
	public void initializeAdsConfig() {
		if (gameState != null && gameState.adManager != null) {
			// Sends the ad manager's current config JSON under the "ads" key; without a game
			// context or ad manager nothing happens.
			FadsProxy.FAdsProxyInitializeConfig(this, gameState.adManager.getConfigJson(), "ads", "");
		}
	}

	@Override
	public void trackEvent(String evt) {
		AnalyticsTracker.trackEvent(evt, null, AnalyticsTracker.TrackTarget.ALL);
	}

	@Override
	public void openPrivacySettings(String uri) {
		// Request code 12344 is matched in onActivityResult; the color extra is black at alpha
		// 200.
		Intent intent = new Intent(this, PrivacySettingsActivity.class);
		intent.putExtra("url", uri);
		intent.putExtra("color", Color.argb(200, 0, 0, 0));
		safeStartActivityForResult(this, intent, 12344);
	}

	@Override
	public void initialize() {
		// Layout mode comes from isLargeTablet and tablet mode from isLargeScreen, set before
		// AbTestManager.init.
		AbTestManager.setLayoutMode(DeviceIds.isLargeTablet(this));
		AbTestManager.setTabletMode(DeviceIds.isLargeScreen(this));
		AbTestManager.setLogEnabled(true); // enable logs
		AbTestManager.init(this);
	}

	@Override
	public void requestConfig(WebBridge.BridgeCallback bridgeCallback) {
		// Wraps the bridge callback so a null callback makes config and event forwarding do
		// nothing.
		ConfigListener configListener = new ConfigListener() {
			@Override
			public void provideConfig(String s) {
				if (bridgeCallback != null)
					bridgeCallback.provideConfig(s);
			}

			@Override
			public void sendEvent(String s) {
				if (bridgeCallback != null)
					bridgeCallback.sendEvent(s);
			}
		};
		AbTestManager.requestConfig(configListener);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Logger2.logWarning(getClass().getSimpleName(), "onActivityResult requestCode=" + requestCode + ", resultCode=" + resultCode);
		// The privacy settings result is handled here and not passed to super; every other request
		// code goes to the libGDX superclass.
		if (requestCode == 12344) {
			if (resultCode == RESULT_OK) {
				try {
					boolean isOptOut = data.getBooleanExtra("opt_out", false);
				} catch (Exception ignore) {
				}
			}
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GfxUtil.logMessage("AndroidLauncher onCreate savedInstanceState: " + savedInstanceState);
		// The handler is created on the main looper before any code that posts delayed work
		// through getHandler().
		handler = new Handler(getMainLooper());
		Services.browser = new Services.Browser(this);
		platformHelper = new VibrationHelper(this);
		AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();
		config.useAccelerometer = false;
		config.useCompass = false;
		// 8-bit RGBA channels together with the translucent surface format set below let the GL
		// view blend with what lies behind it.
		config.r = 8;
		config.g = 8;
		config.b = 8;
		config.a = 8;
		getWindow().getDecorView().setSystemUiVisibility(
				View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
		ParamStore.getInstance().setParams(EventNameMap.getEventNameMap());
		initLocale();

		GfxUtil.logMessage("AndroidLauncher LinerGame is null: " + gameState);
		// The game context is created and linked to this activity before initialize() hands it to
		// libGDX, so its callbacks have targets from the first frame.
		gameState = new GameContext(GameContext.Platform.ANDROID);
		gameState.eventSender = this;
		gameState.adCallback = this;
		gameState.webBridge = this;
		gameState.purchaseControl = this;
		initAppInfo();
		GameContext.inAppSku2 = "com.inapp.2";
		GameContext.inAppSku1 = "com.inapp.1";
		GameContext.monthlySubscriptionSku = "monthly.subscription.2.99";
		GameContext.weeklySubscriptionSku = "weekly.subscription.1.99";
		initialize(gameState, config);
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		Prefs.setSharedPrefs(new AndroidPreferences(preferences));
		if (graphics.getView() instanceof SurfaceView) {
			SurfaceView glView = (SurfaceView) graphics.getView();
			glView.getHolder().setFormat(PixelFormat.TRANSLUCENT);
		}
	}

	@Override
	protected void onDestroy() {
		try {
			// Billing is released and the field cleared, so later calls see null and return early.
			if (billingManager != null) {
				billingManager.destroy();
				billingManager = null;
			}
		} catch (Exception ignore) {
		}

		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Extras on a new intent are treated as a push launch, just as the first intent is in
		// onGameCreate.
		if (intent != null && intent.getExtras() != null)
			checkLaunchBonus(intent.getExtras());
	}

	@Override
	public void onPointerCaptureChanged(boolean hasCapture) {
		super.onPointerCaptureChanged(hasCapture);

	}

	@Override
	protected void onPause() {
		super.onPause();
		Logger2.logWarning(getClass().getSimpleName(), "onPause");
		try {
			AnalyticsTracker.onPause();
		} catch (Exception ignore) {
		}
		// The session timer is started when the activity is paused and ended in onResume.
		SessionTimer.startSession();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		// Only requests with code 1991 are inspected, and a denial is only logged; every result
		// still goes to super.
		if (requestCode == 1991) {
			if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_DENIED)) {
				DeviceIds.logDebug("Notification PERMISSION_DENIED");
			}
		}

		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	public void onResume() {
		super.onResume();
		Logger2.logWarning(getClass().getSimpleName(), "onResume");
		try {
			AnalyticsTracker.onResume();
		} catch (Exception ignore) {
		}
		try {
			if (billingManager != null) {
				// Purchases are queried again on each resume while billing exists; failures are
				// ignored.
				billingManager.queryInventoryIfReady();
			}
		} catch (Exception ignore) {
		}
		SessionTimer.endSession();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Pending notifications are cancelled while the app is visible, and a bonus notification
		// is scheduled in onStop.
		MessageNotification.cancelNotification(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		MessageNotification.scheduleBonus(this);
	}

	@Override
	public void onTrimMemory(int level) {
		super.onTrimMemory(level);
		GfxUtil.logMessage("Memory, onTrimMemory: " + level);
	}

	@Override
	public void navigate(JsonBuilder event) {
	}

	@Override
	public void openUri(String uri) {
		Services.browser.open(uri);
	}

	@Override
	public void setAdjustId(String id) {
		AbTestManager.setAdjustId(id);
	}

	@Override
	public void buyWeeklySubscription(boolean isTrial) {
		if (billingManager == null) return;
		try {
			gameState.adManager.recordStartTime();
		} catch (Exception exception) {
			Logger2.logError("BuyItem", "Error setting adModule timestamp " + exception);
		}
		BillingPurchaseFlow.checkSubscription(this, gameState.getPurchaseContext(), gameState, billingManager, "weekly.subscription.1.99");

	}

	/**
	 * Runs after consent changes: commits CMP state, starts the A/B manager through the bridge,
	 * refreshes app info, then analytics and ad config in that order. FadsProxy starts only when
	 * the consent dialog flow calls back. Repeated calls run the setup steps again but never start
	 * FadsProxy twice.
	 */
	@Override
	public void onConsentUpdated() {
		CmpManager.commitState();

		// The URLs are copied now so the lambda passes the values read at this moment.
		String _mediationConfigUrl = GameContext.mediationConfigUrl;
		String _mediationStatsUrl = GameContext.mediationStatsUrl;

		if (gameState.webBridge != null) {
			gameState.webBridge.initialize();
		}

		initAppInfo();

		initAnalytics();

		initAdsConfig();

		FadsProxy.FAdsProxySetLog(GameContext.desktopMode);

		adsFlow.tryShowConsentDialog(this, gameState,
				() -> startFAds(_mediationConfigUrl, _mediationStatsUrl));
	}

	@Override
	public void showToast(String text) {
		runOnUiThread(
				new Runnable() {
					@Override
					public void run() {
						Toast.makeText(AndroidLauncher.this, text, Toast.LENGTH_SHORT).show();
					}
				});
	}

	@Override
	public void setConfigAccepted(boolean accept) {
		AbTestManager.setConfigAccepted(accept);
	}

	@Override
	public void setUserProperty(String key, String value) {
		AnalyticsTracker.setCustomKeyAndUserProperty(this, key, value);
	}

	@Override
	public boolean isConsentHandled() {
		return consentHandled;
	}

	@Override
	public void enableRewarded() {
		// Rewarded ads are enabled only for non-premium users.
		FadsProxy.FAdsProxyEnableRewarded(this, !gameState.isPremium());
	}

	@Override
	public void onGameCreate() {
		// The notification permission request is made on every start until
		// "liner_is_permission_dialog_showed" is stored as true.
		boolean showNotificationPermissionDialog = !Prefs.getBoolean("liner_is_permission_dialog_showed");
		if (showNotificationPermissionDialog) {
			NotificationPermission.Companion.requestNotificationPermission(this);
		}
		GfxUtil.logMessage("onGameCreate: ");
		// A new guid is generated once, scrambled, cut to 50 characters and saved; later starts
		// reuse the stored value.
		if (Prefs.getString("guid").isEmpty()) {
			GameContext.deviceGuid = GfxUtil.scrambleText(DeviceIds.generateRandomId());
			GameContext.deviceGuid = GameContext.deviceGuid.substring(0, 50);
			Prefs.putString("guid", GameContext.deviceGuid);
		} else {
			GameContext.deviceGuid = Prefs.getString("guid");
		}
		// Consent is asked only after the advertising id is known, because the callback first
		// fills the device id fields the consent and ads setup use.
		DeviceIds.fetchAdvertisingId(new DeviceIds.DeviceIdListener() {
			@Override
			public void onIdReady(String id, boolean isTrackingLimited) {
				Constants.altVariant = Prefs.getString("alt");
				Constants.deviceIdKey = id;
				Constants.loggingEnabled = isTrackingLimited;
				askConsent();
			}
		}, this);


		DeveloperTools.initDeveloperTools(this);
		// desktopMode is later passed to FadsProxy as its log switch in onConsentUpdated.
		GameContext.desktopMode = true;
		initInAppProducts();

		if (getIntent() != null && getIntent().getExtras() != null)
			checkLaunchBonus(getIntent().getExtras());

		GfxUtil.logMessage("AndroidLauncher app_version_code: " + Constants.buildCode);
	}

	@Override
	public void sendEmail(String emailTarget, String emailSubject, String emailBody) {
		// Fills the app name, platform and version into subject and body, then adds scrambled
		// device and user ids. A null subject or body makes replace throw; the catch logs it, and
		// since the intent is still null nothing is started.
		Intent intent = null;
		try {
			String appName = "One Line";
			String platform = "Google Play";

			emailSubject = emailSubject.replace("%AppName%", appName);
			emailSubject = emailSubject.replace("%Platform%", platform);
			emailBody = emailBody.replace("%AppName%", appName);
			emailBody = emailBody.replace("%Platfom%", platform);
			emailBody = emailBody.replace("%AppVersion%", Constants.appVersion);
			emailBody += '\n' + "ID: " + GfxUtil.scrambleText(Prefs.getString("devID")) + '\n' +
					"UID: " + GfxUtil.scrambleText(GameContext.userId);

			intent = new Intent(Intent.ACTION_SENDTO);
			intent.setData(Uri.parse("mailto:"));

			intent.putExtra(Intent.EXTRA_EMAIL, new String[]{emailTarget});

			// An empty subject is left out of the intent instead of being sent blank.
			if (emailSubject != null && !emailSubject.isEmpty()) {
				intent.putExtra(Intent.EXTRA_SUBJECT, emailSubject);
			}

			// Blank lines go before the body so the user's text starts above the appended details.
			intent.putExtra(Intent.EXTRA_TEXT, "\n \n \n \n \n \n" + emailBody);
			GfxUtil.logMessage("sendEmail body : " + emailBody);
		} catch (Exception exception) {
			GfxUtil.logMessage("sendEmail error: " + exception.getLocalizedMessage());
		}
		if (intent != null) {
			try {
				safeStartActivity(this, intent);
			} catch (ActivityNotFoundException exception) {
				GfxUtil.logMessage("sendEmail error: " + exception.getLocalizedMessage());
			}
		}
	}

	@Override
	public void requestConsent(Runnable action) {
		adsFlow.requestConsent(this, action);
	}

	@Override
	public void showPrivacySettings() {
		adsFlow.showConsentSettings(this);
	}

	@Override
	public boolean isInterstitialReady() {
		// Checks readiness for the last placement passed to displayInterstitial.
		return FadsProxy.FAdsProxyInterstitialReadyState(interstitialPlacement)  == 0;
	}

	@Override
	public void trackEvent(String eventName, HashMap<String, String> params, boolean instant) {
		// Sends to every target without the empty-name check of the two-argument overload.
		AnalyticsTracker.trackEvent(eventName, AnalyticsTracker.toParamMap(params), AnalyticsTracker.TrackTarget.ALL);
	}

	/**
	 * A null intent is ignored. Otherwise the intent is passed to the ad-click detector with the
	 * libGDX package tag before the activity starts.
	 */
	public static void safeStartActivityForResult(Activity activity, Intent intent, int requestCode) {
		Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivityForResult(Landroid/content/Intent;I)V");
		if (intent == null) {
			return;
		}
		BrandSafetyUtils.detectAdClick(intent, "com.badlogic.gdx");
		activity.startActivityForResult(intent, requestCode);
	}

	/**
	 * Same steps as the result variant, using Context.startActivity.
	 */
	public static void safeStartActivity(Context context, Intent intent) {
		Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
		if (intent == null) {
			return;
		}
		BrandSafetyUtils.detectAdClick(intent, "com.badlogic.gdx");
		context.startActivity(intent);
	}

	@Override
	public void stop() {
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent me) {
		// Every touch is reported to the touch detector before normal dispatch, and super's result
		// is returned unchanged.
		DetectTouchUtils.activityOnTouch("com.badlogic.gdx", me);
		return super.dispatchTouchEvent(me);
	}

	/**
	 * Restore, and the store's re-import of prices: purchases and product details are asked of the
	 * store again. Without billing, nothing happens.
	 */
	@Override
	public void restorePurchases() {
		if (billingManager == null) return;
		// Purchases are re-queried with true, followed by details for both product types.
		billingManager.queryInventory(true);
		billingManager.querySkuDetails("inapp", Arrays.asList(inAppProductIds));
		billingManager.querySkuDetails("subs", Arrays.asList(subscriptionProductIds));
	}

	@Override
	public boolean requestInAppReview() {
		// Always returns false, so no in-app review is ever requested.
		return false;
	}
}
