/*
 * Keeps two Banner views stacked in one layout and rotates them: one is shown for a show period
 * while the other loads in the background, then the loaded one becomes visible and the hidden one
 * is scheduled to load again. Each load goes through loadBannerWithAuction, which either runs a
 * header-bidding auction and passes its keywords to Banner.load or loads without keywords. Each
 * banner's onLoad and onFailed callbacks lead back into onLoadBanner and bannerLoadFailed. Shared
 * flags (isActiveLoad, pause, refresh, needOnScreen, isTimerRestartBannerStarted) gate every load
 * and swap, and main-thread Handlers run the delayed loads, the ends of show periods and the
 * retries. setVisibility drives the cycle, since showing the banner turns refresh on.
 */
package com.almedex.fads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

class PreCachedBanner {
    /**
     * Stays true until a load from the non-current banner triggers a swap in
     * swamBannerIfBothBannersAreReady, so the first ad can be shown without waiting for a show
     * period to end.
     */
    private boolean firstSwap = true;
    /**
     * Set only through setActive. Delayed loads check it again when they run, so clearing it stops
     * pending loads from starting.
     */
    private boolean isActiveLoad = false;
    /**
     * The caller's last request from setVisibility. onPause and onResume use it to hide and
     * restore the banner without losing that request.
     */
    private boolean needOnScreen;
    /**
     * Whether the current banner is visible, changed only in setAutorefreshEnabled. Timers at the
     * end of a show period swap only while it holds (see isRefresh).
     */
    private boolean refresh;
    private boolean pause;
    /**
     * True while a retry after a failed load is pending. It blocks isAllowLoadBanner and any
     * second retry, so at most one retry timer is queued at a time.
     */
    private boolean isTimerRestartBannerStarted;
    private @Nullable Handler restartLoadBannerAfterFailed;
    private final FadsCache fadsCache = new FadsCache();
    /**
     * Holds the delayed reloads of the hidden banner, while handlerShowBanner holds the
     * end-of-show timers. destroy empties both.
     */
    private final Handler handlerRequestBanner;
    private final Handler handlerShowBanner;
    private Activity activity;
    private @Nullable ViewGroup.LayoutParams layoutParams;
    private Banner first;
    private Banner second;
    /**
     * Always refers to first or second and starts as first. It names the banner that is shown or
     * is next to be shown.
     */
    private @NonNull Banner currentBanner;
    private @Nullable ViewGroup layout;

    protected PreCachedBanner(final Activity activity, final @Nullable ViewGroup layout, final FAds.FAdsParams fadsParams,
                              @Nullable FAdsListener fAdsListener) {
        this.activity = activity;
        // All handlers use the main looper, so their callbacks run on the UI thread where the
        // banner views are changed.
        handlerRequestBanner = new Handler(activity.getMainLooper());
        handlerShowBanner = new Handler(activity.getMainLooper());
        restartLoadBannerAfterFailed = new Handler(Looper.getMainLooper());
        refresh = false;

        // Passes this instance's load result into onLoadBanner or bannerLoadFailed.
        // setReadyToSwap(false) marks a freshly loaded ad as not yet having finished a show
        // period.
        first = new Banner(activity, fadsParams, fAdsListener) {
            @Override protected void onLoad() {
                setReadyToSwap(false);
                onLoadBanner(first);
            }

            @Override void onFailed() {
                bannerLoadFailed(first);
            }

            // Both banners share one params object, which is stored and then changed in place:
            // bottom-center gravity plus the pixel size of the banner that received it last.
            @Override public void setLayoutParams(final ViewGroup.LayoutParams layoutParams) {
                super.setLayoutParams(layoutParams);
                PreCachedBanner.this.layoutParams = layoutParams;
                setUpGravity(PreCachedBanner.this.layoutParams);
                setUpLayoutParams(PreCachedBanner.this.layoutParams, first);
            }
        };
        // Both banners start hidden. Only a swap, a show start or setVisibility makes one visible.
        first.setVisibility(View.INVISIBLE);

        second = new Banner(activity, fadsParams, fAdsListener) {
            @Override protected void onLoad() {
                setReadyToSwap(false);
                onLoadBanner(second);
            }

            @Override void onFailed() {
                bannerLoadFailed(second);
            }

            @Override public void setLayoutParams(final ViewGroup.LayoutParams layoutParams) {
                super.setLayoutParams(layoutParams);
                PreCachedBanner.this.layoutParams = layoutParams;
                setUpGravity(PreCachedBanner.this.layoutParams);
                setUpLayoutParams(PreCachedBanner.this.layoutParams, second);
            }
        };
        second.setVisibility(View.INVISIBLE);

        setAdUnitId(fadsParams.adUnitBanner);
        setPrecacheDelays(fadsParams.bannerDelayLoad, fadsParams.bannerShowTime);
        // The banners' own autorefresh stays off, because rotation is driven by this class's
        // timers.
        first.setAutorefreshEnabled(false);
        second.setAutorefreshEnabled(false);

        this.currentBanner = first;
        placeBanner(layout);
    }

    /**
     * Clears isActiveLoad and deactivates both banners before destroying them. Any callback that
     * slips through then fails the isActiveLoad and isAllowLoadBanner checks.
     */
    protected void destroy() {
        this.activity = null;
        setActive(false);
        first.setActive(false);
        second.setActive(false);

        first.destroy();
        second.destroy();
        if (layout != null) {
            layout.removeAllViews();
        }

        // Passing null removes every pending callback of these handlers, so no reload, show-end or
        // retry runs afterwards.
        handlerRequestBanner.removeCallbacksAndMessages(null);
        handlerShowBanner.removeCallbacksAndMessages(null);
        if (restartLoadBannerAfterFailed != null) {
            restartLoadBannerAfterFailed.removeCallbacksAndMessages(null);
        }
        fadsCache.clearAll();
    }

    protected Activity getCurrentActivity() {
        return activity;
    }

    protected @NonNull Banner getCurrentBanner() {
        return currentBanner;
    }

    protected boolean isBannerInPause() {
        return this.pause;
    }

    protected boolean isNeedOnScreen() {
        return needOnScreen;
    }

    /**
     * True only when refresh is on, the current banner is VISIBLE, the instance is not paused and
     * is active, and the app is in the foreground.
     */
    protected boolean isNotInPauseMode() {
        return (PreCachedBanner.this.isRefresh() && SystemDeviceManager.isAppInForegroundMode());
    }

    /**
     * Loads at once when the current banner finished its show period without being shown, or when
     * neither banner holds an ad (a cold start). Otherwise it waits banner.getTimeLoad() and runs
     * the checks again before loading.
     */
    protected void loadCurrentBannerAfterPause(final @Nullable Banner banner) {
        if (isActiveLoad && isAllowLoadBanner(banner)) {
            FAdsUtils.writeLogs("loadCurrentBannerAfterPause " + "isAllowLoadBanner ok ");
            if (checkIsNeedRunColdLoadAfterShowing() || checkIsNeedRunColdLoadIfEmptyState()) {
                FAdsUtils.writeLogs("try to loadBannerWithAuction");
                loadBannerWithAuction(banner);
            } else if (handlerRequestBanner != null && banner != null) {
                FAdsUtils.writeLogs("try to loadBannerWithAuction with pause");
                handlerRequestBanner.postDelayed(new Runnable() {
                    @Override public void run() {
                        // Checked again because pause, activity or loading state can change during
                        // the delay.
                        if (isActiveLoad && isAllowLoadBanner(banner)) {
                            loadBannerWithAuction(banner);
                        } else {
                            FAdsUtils.writeLogs("loadCurrentBannerAfterPause state error after timer: ");
                            printErrorState(banner);
                        }
                    }
                }, banner.getTimeLoad());
            }
        } else {
            FAdsUtils.writeLogs("loadCurrentBannerAfterPause state error: ");
            printErrorState(banner);
        }
    }

    /**
     * Deactivating both banners makes isAllowLoadBanner fail for them, so scheduled loads and
     * retries do nothing until setAutorefreshEnabled activates one again. needOnScreen is kept for
     * onResume.
     */
    protected void onPause() {
        this.pause = true;
        if (first != null) {
            first.setActive(false);
        }
        if (second != null) {
            second.setActive(false);
        }
        // Hiding through setVisibilityInternal also turns refresh off.
        if (needOnScreen) {
            setVisibilityInternal(View.INVISIBLE);
        }
    }

    /**
     * pause is cleared before the banner is shown again, so the refresh pass that
     * setVisibilityInternal triggers sees the unpaused state.
     */
    protected void onResume() {
        this.pause = false;
        if (needOnScreen) {
            setVisibilityInternal(View.VISIBLE);
        }
    }

    /**
     * second is added after first, so it is drawn above it. Visibility decides which one is seen.
     */
    protected void placeBanner(final @Nullable ViewGroup layout) {
        this.layout = layout;
        if (this.layout != null) {
            this.layout.addView(first);
            this.layout.addView(second);
        }
        if (layoutParams != null) {
            first.setLayoutParams(layoutParams);
            second.setLayoutParams(layoutParams);
        }
    }

    /**
     * Sets only this class's flag, not the banners' own active state.
     */
    public void setActive(final boolean isActive) {
        isActiveLoad = isActive;
    }

    protected void setAdUnitId(final String adUnit) {
        first.setAdUnitId(adUnit);
        second.setAdUnitId(adUnit);
    }

    public void setAnalyticsTag(@Nullable String analyticsTag) {
        if (first != null) {
            first.setAnalyticsTag(analyticsTag);
        }
        if (second != null) {
            second.setAnalyticsTag(analyticsTag);
        }
    }

    protected void setCurrentActivity(final Activity activity) {
        this.activity = activity;
    }

    /**
     * Sets the same flag as onPause but leaves the banners' active state and visibility unchanged.
     */
    protected void setCustomPause(final boolean customPause) {
        this.pause = customPause;
        FAdsUtils.writeLogs("setCustomPause " + customPause);
    }

    protected void setFadsParamsUpdated(@NonNull FAds.FAdsParams fAdsParams) {
        if (first != null) {
            first.setFadsParamsUpdated(fAdsParams);
            FAdsUtils.writeLogs("banner first setFadsParamsUpdated ok");
        }
        if (second != null) {
            second.setFadsParamsUpdated(fAdsParams);
            FAdsUtils.writeLogs("banner second setFadsParamsUpdated ok");
        }
    }

    protected void setListener(@Nullable FAdsListener fAdsListener) {
        if (first != null) {
            first.setListener(fAdsListener);
        }
        if (second != null) {
            second.setListener(fAdsListener);
        }
    }

    public void setPlacement(@Nullable String placement) {
        if (first != null) {
            first.setPlacement(placement);
        }
        if (second != null) {
            second.setPlacement(placement);
        }
    }

    protected void setPrecacheDelays(final long loadDelay, final long showTime) {
        first.setPrecacheDefault(loadDelay, showTime);
        second.setPrecacheDefault(loadDelay, showTime);
    }

    /**
     * Any value other than VISIBLE (INVISIBLE or GONE) counts as a request to hide.
     */
    protected void setVisibility(final int visibility) {
        this.needOnScreen = visibility == View.VISIBLE;
        setVisibilityInternal(visibility);
    }

    /**
     * visibilityChanged is worked out before the change and is used only for logging. Autorefresh
     * is updated on every call, so calling again with VISIBLE runs the rotation checks again.
     */
    protected void setVisibilityInternal(final int visibility) {
        boolean visibilityChanged = visibility != currentBanner.getVisibility();
        currentBanner.setVisibility(visibility);

        if (visibility != View.VISIBLE) {
            setAutorefreshEnabled(false);
            if (visibilityChanged) {
                FAdsUtils.writeLogs("banner hide with uuid = " + currentBanner.UID);
            }
        } else {
            setAutorefreshEnabled(true);
            if (visibilityChanged) {
                FAdsUtils.writeLogs("banner show with uuid = " + currentBanner.UID);
            }
        }
    }

    /**
     * Queues one retry after banner.readRequestDelay(). The failure is ignored when a retry is
     * already pending or the banner may not load right now.
     */
    private void bannerLoadFailed(final Banner banner) {
        if (isAllowLoadBanner(banner) && !isTimerRestartBannerStarted && restartLoadBannerAfterFailed != null) {
            long delayTime = banner.readRequestDelay();
            FAdsUtils.writeLogs("banner delay is: " + delayTime);
            isTimerRestartBannerStarted = true;
            restartLoadBannerAfterFailed.postDelayed(new Runnable() {
                @Override public void run() {
                    // Must be cleared before the check below, because isAllowLoadBanner returns
                    // false while it is set.
                    isTimerRestartBannerStarted = false;
                    if (isAllowLoadBanner(banner)) {
                        loadBannerWithAuction(banner);
                    } else {
                        FAdsUtils.writeLogs("banner error restart banner load " + "isAllowLoadBanner: " + false);
                    }
                }
            }, delayTime);
        }
    }

    /**
     * Restarts a load that seems stalled: the current banner is not loading, the given banner
     * holds no ad, the app is in the foreground, and no retry or bidding timer is running.
     * bannerNumber is only logged.
     */
    private void checkIfWfBannerPotentialStopped(final @Nullable Banner customBanner,
                                                 final int bannerNumber) {
        if (!currentBanner.getIsBannerLoading() && customBanner != null && !customBanner.isLoaded()
                && SystemDeviceManager.isAppInForegroundMode() && !isTimerRestartBannerStarted && !HeaderBiddingBanner.isTimeBidderStarted()) {
            customBanner.setActive(true);
            loadCurrentBannerAfterPause(customBanner);
            FAdsUtils.writeLogs("special case when WF banner is potential stopped, banner is: " + bannerNumber);
        }
    }

    /**
     * Detects a cold start: the instance is active, both banners exist and hold no ad, and nothing
     * is loading or waiting to retry.
     */
    private boolean checkIsNeedRunColdLoadIfEmptyState() {
        return isActiveLoad
                && !currentBanner.getIsBannerLoading()
                && !(first == null)
                && !first.isLoaded()
                && !(second == null)
                && !second.isLoaded()
                && !isTimerRestartBannerStarted;
    }

    /**
     * The current banner has finished its show period and is not inside one, so the next load need
     * not wait.
     */
    private boolean checkIsNeedRunColdLoadAfterShowing() {
        return currentBanner.isReadyToSwap() && !currentBanner.getIsBannerShowing();
    }

    /**
     * A banner may load only if the app is in the foreground, nothing is paused, the banner is
     * non-null and active, it is not loading, showing or already holding an ad, and no retry timer
     * is pending.
     */
    private boolean isAllowLoadBanner(final @Nullable Banner banner) {
        return SystemDeviceManager.isAppInForegroundMode()
                && !pause
                && !(banner == null)
                && banner.isActive()
                && !banner.getIsBannerLoading()
                && !isTimerRestartBannerStarted
                && !banner.getIsBannerShowing()
                && !banner.isLoaded();
    }

    /**
     * A banner counts as existing only when it has params, which loadBannerWithAuction needs for
     * the bidders and the ad unit.
     */
    private boolean isBannerExist(final @Nullable Banner banner) {
        return !(banner == null) && !(banner.readFAdsParams() == null);
    }

    /**
     * Used by the show-period timers to decide whether to swap when a period ends.
     */
    private boolean isRefresh() {
        return refresh && getCurrentBanner().getVisibility() == View.VISIBLE && !pause && isActiveLoad;
    }

    /**
     * Has three paths. If no auction is allowed for the configured bidders, it loads with null
     * keywords. If the ad unit is rate-limited, the banner's lazy-load timer calls this method
     * again later. Otherwise it starts a bidding auction and loads with the keywords it returns.
     */
    private void loadBannerWithAuction(final @Nullable Banner banner) {
        if (isBannerExist(banner)) {
            if (HeaderBiddingBanner.isAllowStartAuction(banner.readFAdsParams().getBannerBidders())) {
                if (AdUnitRateLimitManager.isAdUnitNotBlockedByRateLimit(banner.readFAdsParams().adUnitBanner)) {
                    banner.cancelRestartLoadIfAdUnitBlocked();
                    // The auction takes time, so the callback checks isActiveLoad and
                    // isAllowLoadBanner again. If either fails, the keywords are dropped and no
                    // load starts.
                    HeaderBiddingBanner.startTimerBidding(new FunctionBiddingCallback() {
                        @Override public void invoke(final String keywordsResult) {
                            if (isActiveLoad && isAllowLoadBanner(banner)) {
                                banner.load(keywordsResult);
                                HeaderBiddingBanner.sendEventResultOfBidding();
                            }
                        }
                    });
                    HeaderBiddingBanner.startAuction(
                            banner.readFAdsBannerSize().getBannerWidthDp(),
                            banner.readFAdsBannerSize().getBannerHeightDp(),
                            banner.readFAdsParams().getBannerBidders(),
                            banner.readFAdsParams());
                } else {
                    banner.startTimerLazyLoadIfAdUnitBlocked(new FunctionCallback() {
                        @Override public void invoke() {
                            loadBannerWithAuction(banner);
                        }
                    });
                }
            } else {
                banner.load(null);
            }
        } else {
            FAdsUtils.writeLogs("banner error, banner is not exist");
        }
    }

    /**
     * A load that finishes while not in pause mode is ignored here. The banner stays loaded and is
     * picked up later by setAutorefreshEnabled, which swaps when the other banner isLoaded.
     */
    private void onLoadBanner(final Banner loadedBanner) {
        if (isNotInPauseMode()) {
            // The container should hold exactly the two banners. If the count differs, it removes
            // every child, adds both banners back hidden with the shared params, and shows the
            // current one again if needOnScreen asks for it.
            if (layoutParams != null && layout != null && layout.getChildCount() != 2) {
                FAdsUtils.writeLogs("banner layout's children count: " + layout.getChildCount() + "\nResetting layout...");
                layout.removeAllViews();
                if (first.getParent() == null) {
                    layout.addView(first, layoutParams);
                    first.setVisibility(View.INVISIBLE);
                }
                if (second.getParent() == null) {
                    layout.addView(second, layoutParams);
                    second.setVisibility(View.INVISIBLE);
                }
                if (needOnScreen) {
                    getCurrentBanner().setVisibility(View.VISIBLE);
                }
            }
            swamBannerIfBothBannersAreReady(loadedBanner);
        }
    }

    private void printErrorState(final @Nullable Banner banner) {
        if (banner != null) {
            FAdsUtils.writeLogs("loadCurrentBannerAfterPause " + "isActiveLoad " + isActiveLoad);
            FAdsUtils.writeLogs("loadCurrentBannerAfterPause " + "banner isActive " + banner.isActive());
            FAdsUtils.writeLogs("loadCurrentBannerAfterPause " + "getIsBannerLoading " + banner.getIsBannerLoading());
            FAdsUtils.writeLogs("loadCurrentBannerAfterPause " + "isTimerRestartBannerStarted " + isTimerRestartBannerStarted);
            FAdsUtils.writeLogs("loadCurrentBannerAfterPause " + "getIsBannerShowing " + banner.getIsBannerShowing());
            FAdsUtils.writeLogs("loadCurrentBannerAfterPause " + "banner isLoaded " + banner.isLoaded());
        }
    }

    /**
     * Runs the main rotation step. After refresh is updated, and while the instance is active or
     * paused with refresh on, it activates the current banner and swaps if the other one holds an
     * ad. Otherwise it starts the current banner's show period if it has an ad that has not been
     * shown, then loads the other banner or restarts a stalled one. Example: current=first with an
     * ad and second idle, so first shows for getTimeShow while second loads.
     */
    private void setAutorefreshEnabled(final boolean autorefreshEnabled) {
        if (autorefreshEnabled != refresh) {
            FAdsUtils.writeLogs("auto refresh = " + autorefreshEnabled);
            refresh = autorefreshEnabled;
        }

        if (isActiveLoad || pause) {
            if (refresh) {
                FAdsUtils.writeLogs("setAutorefreshEnabled is this.refresh: " + refresh);
                if (currentBanner.equals(second)) {
                    if (second != null) {
                        second.setActive(true);
                    }
                    if (first.isLoaded()) {
                        swapBanners();
                    } else {
                        if (!currentBanner.isReadyToSwap() && currentBanner.isLoaded() && !currentBanner.getIsBannerShowing() && !currentBanner.isBannerSwamped()) {
                            startShowingFirstBanner(currentBanner);
                        }
                        if (!currentBanner.getIsBannerLoading() && second != null && second.isLoaded()) {
                            first.setActive(true);
                            loadCurrentBannerAfterPause(first);
                        } else if (second != null && second.getChildCount() == 0) {
                            checkIfWfBannerPotentialStopped(second, 2);
                        } else {
                            checkIfWfBannerPotentialStopped(first, 1);
                        }
                    }
                } else if (currentBanner.equals(first)) {
                    if (first != null) {
                        first.setActive(true);
                    }
                    if (second != null) {
                        if (second.isLoaded()) {
                            swapBanners();
                        } else {
                            if (!currentBanner.isReadyToSwap() && currentBanner.isLoaded() && !currentBanner.getIsBannerShowing() && !currentBanner.isBannerSwamped()) {
                                startShowingFirstBanner(currentBanner);
                            }
                            if (!currentBanner.getIsBannerLoading() && !(first == null) && first.isLoaded()) {
                                second.setActive(true);
                                loadCurrentBannerAfterPause(second);
                            } else if (first != null && first.getChildCount() == 0) {
                                checkIfWfBannerPotentialStopped(first, 1);
                            } else {
                                checkIfWfBannerPotentialStopped(second, 2);
                            }
                        }
                    }
                    FAdsUtils.writeLogs("second banner is null = " + (second == null));
                }
            }
        }
    }

    /**
     * Works only with FrameLayout.LayoutParams. Any other type throws ClassCastException, which is
     * logged, and the gravity stays as it was.
     */
    private void setUpGravity(final @NonNull ViewGroup.LayoutParams localLayoutParams) {
        try {
            ((FrameLayout.LayoutParams) localLayoutParams).gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        } catch (Exception e) {
            FAdsUtils.writeLogs("banner setUpGravity = " + e.getLocalizedMessage());
        }
    }

    /**
     * The same rule holds here. The width and height come from the banner's size in pixels.
     */
    private void setUpLayoutParams(final @NonNull ViewGroup.LayoutParams localLayoutParams,
                                   final @NonNull Banner currentBanner) {
        try {
            ((FrameLayout.LayoutParams) localLayoutParams).width = currentBanner.getBannerWidthPx();
            ((FrameLayout.LayoutParams) localLayoutParams).height = currentBanner.getBannerHeightPx();
        } catch (Exception e) {
            FAdsUtils.writeLogs("banner setUpWidthParams = " + e.getLocalizedMessage());
        }
    }

    /**
     * Shows the banner for getTimeShow without swapping. When the timer fires the banner becomes
     * ready to swap, and swapBanners switches only if the other banner holds an ad.
     */
    private void startShowingFirstBanner(final Banner banner) {
        banner.onBannerSwaped();
        banner.setReadyToSwap(false);
        banner.startShowing(true);

        handlerShowBanner.postDelayed(new Runnable() {
            @Override public void run() {
                banner.setReadyToSwap(true);
                banner.startShowing(false);

                if (isRefresh()) {
                    swapBanners();
                }
            }
        }, banner.getTimeShow());
    }

    /**
     * Swaps when the current banner has finished its period (or on the first swap) and the load
     * came from the other banner. Example: at start first loads while current=first, so the first
     * branch fails. The second branch calls swapBanners, whose last branch shows first and loads
     * second.
     */
    private void swamBannerIfBothBannersAreReady(final Banner loadedBanner) {
        if (isNotInPauseMode()) {
            if ((currentBanner.isReadyToSwap() || firstSwap) && !loadedBanner.equals(currentBanner)) {
                firstSwap = false;
                swapBanners();
            } else if (!currentBanner.isReadyToSwap() && firstSwap && currentBanner.isActive()) {
                swapBanners();
            }
        }
    }

    /**
     * Branches one and two hand off to the loaded other banner. Each marks the outgoing banner as
     * holding no ad, schedules its reload, shows the incoming one and starts its show timer. The
     * third branch covers current=first with an unshown ad and nothing to swap to: it shows first
     * and loads second.
     */
    private void swapBanners() {
        if (currentBanner == null) {
            currentBanner = first;
            return;
        }
        if (!currentBanner.getIsBannerShowing() && currentBanner.equals(first) && second.isLoaded()) {
            // Clearing loaded here is what lets isAllowLoadBanner pass when first's delayed reload
            // runs.
            first.setLoaded(false);
            first.setReadyToSwap(false);
            second.setReadyToSwap(false);
            // currentBanner is still first at this point, so the reload waits first's getTimeLoad.
            handlerRequestBanner.postDelayed(new Runnable() {
                @Override public void run() {
                    if (isActiveLoad && isAllowLoadBanner(first)) {
                        loadBannerWithAuction(first);
                    }
                }
            }, currentBanner.getTimeLoad());

            // Visibility changes only while the banners are attached to a parent. currentBanner
            // switches either way.
            if (first.getParent() != null) {
                first.setVisibility(View.INVISIBLE);
                second.setLayoutParams(layoutParams);
                second.setVisibility(View.VISIBLE);
            }
            FAdsUtils.writeLogs("banner swap uuid = " + first.UID + " to banner uuid = " + second.UID);
            currentBanner = second;
            currentBanner.startShowing(true);
            // The runnable reads the currentBanner field when it fires, so it acts on whichever
            // banner is current at that moment.
            handlerShowBanner.postDelayed(new Runnable() {
                @Override public void run() {
                    currentBanner.startShowing(false);
                    currentBanner.setReadyToSwap(true);

                    if (isRefresh()) {
                        swapBanners();
                    }
                }
            }, currentBanner.getTimeShow());
            // Marks the new banner as swapped in, so isBannerSwamped keeps startShowingFirstBanner
            // from starting its show again.
            currentBanner.onBannerSwaped();
        } else if (!currentBanner.getIsBannerShowing() && currentBanner.equals(second) && first.isLoaded()) {
            second.setLoaded(false);

            first.setReadyToSwap(false);
            second.setReadyToSwap(false);
            handlerRequestBanner.postDelayed(new Runnable() {
                @Override public void run() {
                    if (isActiveLoad && isAllowLoadBanner(second)) {
                        loadBannerWithAuction(second);
                    }
                }
            }, currentBanner.getTimeLoad());

            if (second.getParent() != null) {
                second.setVisibility(View.INVISIBLE);
                first.setLayoutParams(layoutParams);
                first.setVisibility(View.VISIBLE);
            }
            FAdsUtils.writeLogs("banner swap uuid = " + second.UID + " to banner uuid = " + first.UID);
            currentBanner = first;
            currentBanner.startShowing(true);
            handlerShowBanner.postDelayed(new Runnable() {
                @Override public void run() {
                    currentBanner.startShowing(false);
                    currentBanner.setReadyToSwap(true);

                    if (isRefresh()) {
                        swapBanners();
                    }
                }
            }, currentBanner.getTimeShow());
            currentBanner.onBannerSwaped();
        } else if (!currentBanner.getIsBannerShowing() && !currentBanner.equals(second) && first.isLoaded() && !first.isBannerSwamped()) {
            startShowingFirstBanner(first);
            loadCurrentBannerAfterPause(second);
        }
    }
}
