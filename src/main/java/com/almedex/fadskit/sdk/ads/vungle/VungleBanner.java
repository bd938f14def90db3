/*
 * Adapts the Vungle banner SDK to the FadsKit custom banner contract. loadBanner picks a Vungle
 * size from the requested width, height and ad unit format, then asks Banners to load the
 * placement with this object as the callback. onAdLoad fetches the banner view and reports
 * success, while onError and each early exit report a failure message to the listener. The
 * listener is held weakly and checked before each call, the shared BannerAdConfig carries the
 * chosen size from load to view creation, and onInvalidate tears the view down so bannerView
 * returns null afterwards.
 */
package com.almedex.fadskit.sdk.ads.vungle;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;

import androidx.annotation.NonNull;

import com.almedex.fadskit.sdk.banner.FadsCustomEventBanner;
import com.almedex.fadskit.sdk.common.AdsParamsExtractor;
import com.almedex.fadskit.sdk.common.Views;
import com.almedex.fadskit.sdk.logs.LogManager;
import com.almedex.fadskit.sdk.logs.LogMessages;
import com.vungle.warren.AdConfig;
import com.vungle.warren.BannerAdConfig;
import com.vungle.warren.Banners;
import com.vungle.warren.LoadAdCallback;
import com.vungle.warren.PlayAdCallback;
import com.vungle.warren.error.VungleException;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class VungleBanner extends FadsCustomEventBanner implements LoadAdCallback, PlayAdCallback {

    private static final String PLACEMENT_ID_KEY = "pid";

    private static final String ADAPTER_NAME = VungleBanner.class.getSimpleName();

    private static final String APP_ID_KEY = "appId";
    private static final String PLACEMENT_IDS_KEY = "pids";

    /**
     * Reused across loads: loadBanner sets the chosen size on it and onAdLoad passes the same
     * instance to getBanner, so the view is built with the size that was requested.
     */
    private final BannerAdConfig mAdConfig = new BannerAdConfig();
    private com.vungle.warren.VungleBanner adViewAd;
    private Map<String, Object> localExtras = null;
    /**
     * Chooses which getBanner overload onAdLoad uses; loadBanner and onInvalidate both clear it,
     * so a load started here takes the overload without the extra string argument.
     */
    private final AtomicBoolean isBiddingAd = new AtomicBoolean(false);
    /**
     * Held weakly so the adapter does not keep the listener alive; each notification first checks
     * both the reference and its referent, and onInvalidate drops it so late callbacks are silent.
     */
    private WeakReference<CustomEventBannerListener> mCustomEventBannerListener;
    private String creativeId = null;


    /**
     * Calculates the ad size from the extras and the ad format.
     */
    private AdConfig.AdSize getVungleAdSize(Map<String, Object> localExtras, Map<String, String> serverParameters) {
        // A missing extra, or one that is not an Integer, counts as 0, which fails every size
        // check below and ends in a null size.
        int width = localExtras.get("ad_width") instanceof Integer ? (int) localExtras.get("ad_width") : 0;
        int height = localExtras.get("ad_height") instanceof Integer ?  (int) localExtras.get("ad_height") : 0;
        String adUnitFormat = serverParameters.get("adUnitID");
        if (!TextUtils.isEmpty(adUnitFormat)) {
            // Lower-casing lets MEDIUM_RECTANGLE match; a null or empty value skips this and falls
            // through to the banner branch.
            adUnitFormat = adUnitFormat.toLowerCase();
        }

        // Stays null when nothing fits; loadBanner treats null as no fill.
        AdConfig.AdSize adSize = null;
        if ("medium_rectangle".equals(adUnitFormat)) {
            // A medium rectangle request that is too small in either dimension yields null; it
            // never falls back to a banner size.
            if (width >= AdConfig.AdSize.VUNGLE_MREC.getWidth() && height >= AdConfig.AdSize.VUNGLE_MREC.getHeight()) {
                adSize = AdConfig.AdSize.VUNGLE_MREC;
            }
        } else {
            // Pick the largest banner size that fits the requested size.
            if (width >= AdConfig.AdSize.BANNER_LEADERBOARD.getWidth() && height >= AdConfig.AdSize.BANNER_LEADERBOARD.getHeight()) {
                adSize = AdConfig.AdSize.BANNER_LEADERBOARD;
            } else if (width >= AdConfig.AdSize.BANNER.getWidth() && height >= AdConfig.AdSize.BANNER.getHeight()) {
                // Reached only when the request is smaller than the leaderboard in width or
                // height; for example, a request at least BANNER in both dimensions but narrower
                // than the leaderboard gets BANNER, and one too small for BANNER tries
                // BANNER_SHORT next.
                adSize = AdConfig.AdSize.BANNER;
            } else if (width >= AdConfig.AdSize.BANNER_SHORT.getWidth() && height >= AdConfig.AdSize.BANNER_SHORT.getHeight()) {
                adSize = AdConfig.AdSize.BANNER_SHORT;
            }
        }

        if (adSize == null) {
            LogManager.Companion.log(ADAPTER_NAME, "No size found that matches the requested size:" + width + "x" + height + " adUnitFormat is:" + adUnitFormat);
        } else {
            LogManager.Companion.log(ADAPTER_NAME, "matched ad size:" + adSize + " for requesting ad size:" + width + "x" + height + " adUnitFormat is:" + adUnitFormat);
        }
        return adSize;
    }

    @Override
    protected View bannerView() {
        // Null before onAdLoad builds a view and again after onInvalidate.
        return adViewAd == null? null: adViewAd;
    }

    @Override
    protected String revenue() {
        // No revenue value is supplied for this network.
        return null;
    }

    @Override
    public void creativeId(String creativeId) {
        this.creativeId = creativeId;
    }

    @Override
    protected String getCreativeId() {
        return creativeId;
    }

    @Override
    protected int getLiid() {
        // Reads from the extras saved by loadBanner.
        return AdsParamsExtractor.getLiidNetwork(localExtras);
    }

    @Override
    protected void loadBanner(@NonNull CustomEventBannerListener customEventBannerListener, @NonNull Map<String, Object> localExtras, @NonNull Map<String, String> serverParameters) {

        this.localExtras = localExtras;
        mCustomEventBannerListener = new WeakReference<>(customEventBannerListener);
        AdConfig.AdSize adSize = getVungleAdSize(localExtras, serverParameters);
        // A null size means nothing fits; it is reported as no fill and logged without contacting
        // the SDK.
        if (adSize == null) {
            if (mCustomEventBannerListener!=null && mCustomEventBannerListener.get() != null) {
                mCustomEventBannerListener.get().onBannerFailed(LogMessages.NETWORK_NO_FILL);
            }
            LogManager.Companion.log(LogMessages.BANNER_ADAPTER_FAILED.getText(), getClass().getName(), localExtras, serverParameters);
            return;
        }

        // Without a pid server parameter the empty placement id is passed on to the SDK unchanged.
        String placementId = "";
        if (serverParameters.containsKey(PLACEMENT_ID_KEY)) {
            placementId = serverParameters.get(PLACEMENT_ID_KEY);
        }
        mAdConfig.setAdSize(adSize);
        // Sizes the library does not count as banner sizes are rejected as a configuration error
        // without any request.
        if (AdConfig.AdSize.isBannerAdSize(adSize)) {
            try {
                isBiddingAd.set(false);
                // The result arrives later through onAdLoad or onError on this object; only an
                // exception thrown during the call itself is caught here and reported as an
                // adapter failure.
                Banners.loadBanner(placementId, mAdConfig, this);
            } catch (Exception e) {
                if (mCustomEventBannerListener != null && mCustomEventBannerListener.get() != null) {
                    mCustomEventBannerListener.get().onBannerFailed(LogMessages.BANNER_ADAPTER_FAILED);
                }
                LogManager.Companion.log(LogMessages.BANNER_ADAPTER_FAILED.getText(), e.getLocalizedMessage(), localExtras, serverParameters);
            }
        } else {
            if (mCustomEventBannerListener != null && mCustomEventBannerListener.get() != null) {
                mCustomEventBannerListener.get().onBannerFailed(LogMessages.ADAPTER_CONFIGURATION_ERROR);
            }
        }
    }



    /**
     * Playback callbacks from the SDK are ignored by the banner; only load results and errors are
     * forwarded to the listener.
     */
    @Override
    public void onAdStart(String placementID) {

    }

    @Override
    public void onAdEnd(String placementID, boolean wasSuccessfulView,
                        boolean wasCallToActionClicked) {

    }

    @Override
    public void onAdEnd(String placementID) {

    }

    @Override
    public void onAdLeftApplication(String placementID) {

    }

    @Override
    public void onAdRewarded(String placementID) {

    }

    @Override
    public void onAdClick(String placementID) {

    }

    @Override
    public void onAdViewed(String placementID) {

    }

    @Override
    public void onAdLoad(String placementID) {
        // Builds the view for the loaded placement with the same config, and therefore the same
        // size, that loadBanner requested.
        if (isBiddingAd.get()) {
            adViewAd = Banners.getBanner(placementID, "", mAdConfig, this);
        } else {
            adViewAd = Banners.getBanner(placementID, mAdConfig, this);
        }
        // Success needs both a view and a live listener; a null view with a live listener is a
        // render error, and with no listener nothing is reported.
        if (adViewAd != null && mCustomEventBannerListener != null && mCustomEventBannerListener.get() != null) {
            // show centered banner in his view
            adViewAd.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            mCustomEventBannerListener.get().onBannerLoaded();
        } else {
            if (mCustomEventBannerListener != null && mCustomEventBannerListener.get() != null) {
                mCustomEventBannerListener.get().onBannerFailed(LogMessages.BANNER__RENDER_ERROR);
            }
        }
    }

    @Override
    public void onError(String placementID, @NonNull VungleException exception) {
        if (mCustomEventBannerListener != null && mCustomEventBannerListener.get() != null) {
            mCustomEventBannerListener.get().onBannerFailed(LogMessages.BANNER_REQUEST_ERROR);
        }
        // Logs the SDK's own message together with the extras saved by the load.
        LogManager.Companion.log(LogMessages.BANNER_REQUEST_ERROR.getText(), getClass().getName(), localExtras, exception.getLocalizedMessage());
    }

    @Override
    protected void onInvalidate() {
        if (adViewAd != null) {
            // Detached from its parent before being destroyed so the layout no longer holds a
            // destroyed view; nulling it makes bannerView return null.
            Views.removeFromParent(adViewAd);
            adViewAd.destroyAd();
            adViewAd = null;
        }
        isBiddingAd.set(false);
        // Dropping the listener silences any load or error callback that arrives after
        // invalidation.
        mCustomEventBannerListener = null;
    }
}
