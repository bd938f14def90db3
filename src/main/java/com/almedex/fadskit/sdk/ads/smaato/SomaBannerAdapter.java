/*
 * Loads a Smaato banner for the mediation layer and relays load, failure, expiry and click events
 * to the banner listener. loadBanner needs an activity from FadsKitServiceLocator and an adSpaceId
 * config entry. It picks a banner size from the requested width and height in localExtras and
 * starts a load on a new BannerView with auto reload disabled. BannerViewEventListener reads the
 * listener field when each event fires, so after onInvalidate clears it a finished load is sent as
 * a skipped cached ad event and other events are dropped. Exceptions during setup are reported as
 * a configuration error.
 */
package com.almedex.fadskit.sdk.ads.smaato;

import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.almedex.fadskit.sdk.analytics.AnalyticsSkippedCachedAdUseCase;
import com.almedex.fadskit.sdk.banner.FadsCustomEventBanner;
import com.almedex.fadskit.sdk.common.AdsParamsExtractor;
import com.almedex.fadskit.sdk.common.CommonExtensionsKt;
import com.almedex.fadskit.sdk.injection.FadsKitServiceLocator;
import com.almedex.fadskit.sdk.logs.LogManager;
import com.almedex.fadskit.sdk.logs.LogMessages;
import com.smaato.sdk.banner.ad.AutoReloadInterval;
import com.smaato.sdk.banner.ad.BannerAdSize;
import com.smaato.sdk.banner.widget.BannerError;
import com.smaato.sdk.banner.widget.BannerView;
import com.smaato.sdk.core.ad.AdDimension;
import com.smaato.sdk.core.repository.AdRequestParams;
import com.smaato.sdk.core.util.Objects;

import java.util.Map;
import java.util.TreeMap;

import kotlin.j0;

public class SomaBannerAdapter extends FadsCustomEventBanner {

    /**
     * Null until a load gets past the adSpaceId check and after onInvalidate; bannerView() and
     * getCreativeId both read it.
     */
    private BannerView bannerView = null;
    private CustomEventBannerListener customEventBannerListener = null;
    /**
     * Not cleared by onInvalidate, so getLiid still reads the last load's extras when a late
     * onAdLoaded records a skipped ad.
     */
    private Map<String, Object> localExtras = null;

    /** SoMaAdapter BannerView **/
    @Override
    protected View bannerView() {
        return bannerView;
    }

    @Override
    protected int getLiid() {
        return AdsParamsExtractor.getLiidNetwork(localExtras);
    }

    @NonNull
    private BannerAdSize getBannerAdSizeFromRequestedSize(final int requestedWidth, final int requestedHeight) {
        final AdDimension mediumRectangle = AdDimension.MEDIUM_RECTANGLE;
        // The medium rectangle is checked first, so a slot big enough for both sizes, such as
        // 800x300, gets MEDIUM_RECTANGLE_300x250.
        if (requestedHeight >= mediumRectangle.getHeight() && requestedWidth >= mediumRectangle.getWidth()) {
            return BannerAdSize.MEDIUM_RECTANGLE_300x250;
        }
        final AdDimension leaderboard = AdDimension.LEADERBOARD;
        if (requestedHeight >= leaderboard.getHeight() && requestedWidth >= leaderboard.getWidth()) {
            return BannerAdSize.LEADERBOARD_728x90;
        }
        // Anything that fits neither, such as 320x100, falls back to XX_LARGE_320x50, even when
        // the slot is smaller than that.
        return BannerAdSize.XX_LARGE_320x50;
    }

    @Override
    protected void loadBanner(@NonNull CustomEventBannerListener customEventBannerListener, @NonNull Map<String, Object> localExtras,
                              @NonNull Map<String, String> configParams) {
        try {
            this.localExtras = localExtras;
            this.customEventBannerListener = customEventBannerListener;
            final FadsKitServiceLocator serviceLocator = FadsKitServiceLocator.Companion_2.getServiceLocator();
            // Without an activity the listener is told that the load failed.
            if (serviceLocator != null && serviceLocator.getActivity() != null) {
                // Keys are matched without regard to case, so adSpaceId, adspaceid and ADSPACEID
                // all resolve; keys differing only in case collapse into one entry.
                final Map configParamsTreeMap = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
                configParamsTreeMap.putAll(configParams);
                final Object spaceIdValue = configParamsTreeMap.get("adSpaceId");
                final String spaceId = spaceIdValue != null ? String.valueOf(spaceIdValue) : null;
                // Covers both a missing key and an empty value; either is reported as a
                // configuration error and no view is created.
                if (TextUtils.isEmpty(spaceId)) {
                    if (customEventBannerListener != null) {
                        customEventBannerListener.onBannerFailed(LogMessages.ADAPTER_CONFIGURATION_ERROR);
                    }
                } else {
                    // The casts unbox Integer values, so a missing or non-Integer ad_height or
                    // ad_width throws, and the catch below reports ADAPTER_CONFIGURATION_ERROR.
                    final int adHeight = (int) localExtras.get("ad_height");
                    final BannerAdSize bannerAdSize = getBannerAdSizeFromRequestedSize((int) localExtras.get("ad_width"), adHeight);
                    bannerView = new BannerView(serviceLocator.getActivity());
                    bannerView.setAutoReloadInterval(AutoReloadInterval.DISABLED);
                    bannerView.setEventListener(new BannerViewEventListener());
                    AdRequestParams adRequestParams = buildAdRequestParams(configParamsTreeMap);
                    bannerView.loadAd(spaceId, bannerAdSize, adRequestParams);
                }
            } else if (customEventBannerListener != null) {
                // No service locator or no activity is reported as INTERNAL_ERROR, unlike the
                // configuration failures above.
                customEventBannerListener.onBannerFailed(LogMessages.INTERNAL_ERROR);
            }
        } catch (Exception e) {
            if (customEventBannerListener != null) {
                customEventBannerListener.onBannerFailed(LogMessages.ADAPTER_CONFIGURATION_ERROR);
            }
        }
    }

    @Override
    public void onInvalidate() {
        // destroy runs inside trySafety, and the fields below are cleared after that wrapped call.
        CommonExtensionsKt.trySafety(() -> {
            if (bannerView != null) {
                bannerView.destroy();
            }
            return j0.do__2;
        });
        bannerView = null;
        customEventBannerListener = null;
    }

    @Override
    @Nullable
    protected String getCreativeId() {
        // A creative id is available only while a view exists, so it returns null before loading
        // and after onInvalidate.
        if (bannerView != null) {
            return bannerView.getCreativeId();
        }
        return null;
    }

    @Override
    protected String revenue() {
        return null;
    }

    @NonNull
    private AdRequestParams buildAdRequestParams(@NonNull final Map<String, Object> stringMap) {
        final AdRequestParams.Builder builder = AdRequestParams.builder();
        // Only a String value is used; a missing key or a value of another type leaves the unique
        // id unset. The lookup is case-insensitive because the caller passes its TreeMap.
        final Object ubUniqueId = stringMap.get("sma_ub_unique_id");
        if (ubUniqueId instanceof String) {
            builder.setUBUniqueId((String) ubUniqueId);
        }
        return builder.build();
    }

    /**
     * As an inner class, each callback reads the adapter's current customEventBannerListener
     * rather than a copy taken at load time.
     */
    private class BannerViewEventListener implements BannerView.EventListener {
        @Override
        public final void onAdLoaded(@NonNull final BannerView bannerView) {
            // onBannerLoaded is called only when a listener is set; the check below covers the
            // invalidated case with an analytics event instead.
            Objects.onNotNull(customEventBannerListener, CustomEventBannerListener::onBannerLoaded);
            if (customEventBannerListener == null) {
                AnalyticsSkippedCachedAdUseCase.INSTANCE.sendEvent("ad_banner_skip_cached", "banner", getLiid(), null);

            }
        }

        @Override
        public final void onAdFailedToLoad(@NonNull final BannerView bannerView, @NonNull final BannerError bannerError) {
            Objects.onNotNull(customEventBannerListener, listener -> listener.onBannerFailed(LogMessages.INTERNAL_ERROR));
            // The banner error name goes only to the log, while the listener always receives
            // INTERNAL_ERROR.
            LogManager.Companion.log(LogMessages.BANNER_REQUEST_ERROR.getText(), getClass().getName(), LogMessages.LOAD_FAILED.getText(), "onAdFailedToLoad ", bannerError.name());
        }

        @Override
        public final void onAdTTLExpired(@NonNull final BannerView bannerView) {
            LogManager.Companion.log(LogMessages.BANNER_REQUEST_ERROR.getText(), getClass().getName(), LogMessages.LOAD_FAILED.getText(), "onAdTTLExpired ", "view onAdTTLExpired ");
            // TTL expiry is reported to the listener as a load failure with INTERNAL_ERROR.
            Objects.onNotNull(customEventBannerListener, listener -> listener.onBannerFailed(LogMessages.INTERNAL_ERROR));
        }

        @Override
        public final void onAdImpression(@NonNull final BannerView bannerView) {
        }

        @Override
        public final void onAdClicked(@NonNull final BannerView bannerView) {
            // Clicks are forwarded only while a listener is set; impressions above are not
            // forwarded.
            Objects.onNotNull(customEventBannerListener, CustomEventBannerListener::onBannerClicked);
        }
    }
}
