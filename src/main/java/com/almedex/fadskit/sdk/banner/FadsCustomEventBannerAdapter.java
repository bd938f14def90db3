/*
 * Wraps a banner implementation that the factory builds from a class name, drives its banner and
 * bidding loads, and turns its listener callbacks into BannerState updates on an
 * ObservableManager. The adapter passes itself as the listener, so each network callback comes
 * back into the matching on* method here. Most callbacks post their update through the
 * TaskExecutor to the UI thread, and four atomic flags let each outcome be reported at most once
 * per loadAd. The service locator must be set before loadBidding and before callbacks arrive;
 * until then bidding is not requested and callbacks are only logged.
 */
package com.almedex.fadskit.sdk.banner;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.almedex.fadskit.sdk.common.AdsParamsExtractor;
import com.almedex.fadskit.sdk.common.ObservableManager;
import com.almedex.fadskit.sdk.common.TaskExecutor;
import com.almedex.fadskit.sdk.factories.FadsCustomEventBannerAdapterFactory;
import com.almedex.fadskit.sdk.factories.FadsInternalCustomEventBannerListener;
import com.almedex.fadskit.sdk.logs.LogManager;
import com.almedex.fadskit.sdk.logs.LogMessages;
import com.almedex.fadskit.sdk.models.BannerState;
import com.almedex.fadskit.sdk.models.BiddingDataModel;
import com.almedex.fadskit.sdk.models.LoadingState;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Wraps a {@link FadsCustomEventBanner} and reports its events to the service locator.
 */

public class FadsCustomEventBannerAdapter implements FadsInternalCustomEventBannerListener {
    /**
     * Passed to the factory, and repeated in every log line and BannerState so each event can be
     * traced to its network class.
     */
    private final String className;
    /**
     * Stays null when the factory throws; the private accessors below then return null or -1
     * instead of calling through.
     */
    @Nullable
    private FadsCustomEventBanner customEventBanner;
    /**
     * The constructor replaces both initial maps with the caller's maps, and those are passed
     * unchanged to each load call.
     */
    private Map<String, Object> localExtras = new HashMap<>();
    private Map<String, String> serverExtras = new HashMap<>();
    /**
     * Volatile because callbacks can arrive on network threads while the UI-thread tasks read it;
     * each task re-reads it into a local before use.
     */
    @Nullable
    private volatile ObservableManager serviceLocator = null;
    private final TaskExecutor taskExecutor;
    /**
     * Set by the first load delivered; it blocks a second LOADED post and any later failure until
     * the next loadAd clears it.
     */
    private final AtomicBoolean isBannerLoaded = new AtomicBoolean(false);
    /**
     * Set by the first failure posted, so repeated failure callbacks produce a single FAILED
     * state.
     */
    private final AtomicBoolean isBannerFailed = new AtomicBoolean(false);
    /**
     * The two bidding flags are independent, so one bidding success and one bidding error can each
     * be posted once per loadAd.
     */
    private final AtomicBoolean isBannerBiddingLoaded = new AtomicBoolean(false);
    private final AtomicBoolean isBannerBiddingError = new AtomicBoolean(false);

    public FadsCustomEventBannerAdapter(@NonNull final String className, @NonNull final Map<String, Object> localExtras,
                                        @NonNull final Map<String, String> serverExtras, @NonNull final TaskExecutor taskExecutor) {
        this.className = className;
        this.serverExtras = serverExtras;
        this.localExtras = localExtras;
        this.taskExecutor = taskExecutor;
        // Catching Throwable keeps a bad or missing class name from escaping the constructor; the
        // adapter is still built, with a null banner.
        try {
            customEventBanner = FadsCustomEventBannerAdapterFactory.Companion.create(className);
            LogManager.Companion.log(LogMessages.BANNER_TRY_TO_CREATE_ADAPTER.getText(), className);
        } catch (Throwable e) {
            customEventBanner = null;
            LogManager.Companion.log(LogMessages.CUSTOM_EVENT_CLASS_NAME_ERROR.getText(), className, localExtras,
                    serverExtras, e.getLocalizedMessage());
        }
    }

    @Nullable
    private View bannerView() {
        return customEventBanner == null ? null : customEventBanner.bannerView();
    }

    @Nullable
    private String getCreativeId() {
        return customEventBanner == null ? null : customEventBanner.getCreativeId();
    }

    private int getLiid() {
        // -1 marks a missing banner, unlike the 0 that onBiddingLoaded uses when the bidding
        // values carry no liid.
        return customEventBanner == null ? -1 : customEventBanner.getLiid();
    }

    @Nullable
    private String revenue() {
        return customEventBanner == null ? null : customEventBanner.revenue();
    }

    @Nullable
    @VisibleForTesting
    public FadsCustomEventBanner customEventBanner() {
        return customEventBanner;
    }

    /**
     * Return bidding data model.
     *
     * @return {@link BiddingDataModel}
     */
    @Nullable
    public BiddingDataModel getBiddingModel() {
        return customEventBanner != null ? customEventBanner.biddingDataModel() : null;
    }

    public void loadAd() {
        // All four flags are cleared before the request, so an adapter can be loaded again and
        // report a fresh outcome.
        try {
            isBannerLoaded.set(false);
            isBannerFailed.set(false);
            isBannerBiddingLoaded.set(false);
            isBannerBiddingError.set(false);
            //Load ad
            customEventBanner.loadBanner(this, localExtras, serverExtras);
            LogManager.Companion.log(LogMessages.BANNER_REQUEST_TO_LOAD.getText(), className,
                    localExtras, serverExtras);
        } catch (Throwable e) {
            LogManager.Companion.log(LogMessages.BANNER_REQUEST_ERROR.getText(), className,
                    localExtras, serverExtras, "loadAd");
            // Goes through the same gate as a network failure: it posts only when a locator is set
            // and no load has been reported.
            onBannerFailed(LogMessages.BANNER_REQUEST_ERROR);
        }
    }

    public void loadBidding() {
        try {
            // Without a locator the bidding results would have nowhere to go, so the request is
            // skipped, yet the success line below is still logged.
            if (serviceLocator != null) {
                customEventBanner.loadBidding(this, localExtras, serverExtras);
            }
            LogManager.Companion.log(LogMessages.TRY_BANNER_LOAD_BIDDING_OK.getText(), className,
                    localExtras, serverExtras);
        } catch (Throwable e) {
            LogManager.Companion.log(LogMessages.BANNER_TRY_TO_LOAD_BIDDING_ERROR.getText(), className,
                    localExtras, serverExtras, e.getLocalizedMessage());
        }
    }

    public void notifyBidderLoss(BiddingDataModel biddingDataModel) {
        try {
            // A banner handles its own loss notice; without one, the notice goes directly to the
            // bid's notification object when the model has one.
            if (customEventBanner != null) {
                customEventBanner.notifyBidderLoss();
            } else {
                if (biddingDataModel != null && biddingDataModel.getBidWithNotification() != null) {
                    biddingDataModel.getBidWithNotification().notifyLoss();
                }
            }
        } catch (Throwable e) {
            LogManager.Companion.log(LogMessages.BIDDING_NOTIFY_BID_LOSS_ERROR.getText(), className,
                    e.getLocalizedMessage());
        }
    }

    public void notifyBidderWin(BiddingDataModel biddingDataModel) {
        // Unlike a loss, a win has no fallback, so nothing happens when the banner is null.
        if (customEventBanner != null) {
            customEventBanner.notifyBidderWin(biddingDataModel);
        }
    }

    @Override
    public void onBannerClicked() {
        if (serviceLocator != null) {
            taskExecutor.runOnUiThread(new Function0<Unit>() {
                @Override
                public Unit invoke() {
                    // The locator may be cleared between the check above and the time the task
                    // runs, so the task re-reads it and stops quietly if it is null.
                    final ObservableManager locator = serviceLocator;
                    if (locator == null) {
                        return Unit.INSTANCE;
                    }
                    locator.setBannerLoadingState(new BannerState(null, null, LoadingState.CLICKED, null,
                            className, getLiid(), null, null, null));
                    return Unit.INSTANCE;
                }
            });
            LogManager.Companion.log(LogMessages.BANNER_CLICKED.getText(), className, localExtras, serverExtras);
        } else {
            LogManager.Companion.log(LogMessages.SERVICE_LOCATOR_ACTIVITY_ERROR.getText(), className, localExtras,
                    serverExtras);
        }
    }

    @Override
    public void onBannerExpanded() {
        if (serviceLocator != null) {
            serviceLocator.setBannerLoadingState(new BannerState(null, null, LoadingState.EXPANDED, null,
                    className, getLiid(), null, null, null));
            LogManager.Companion.log(LogMessages.BANNER_EXPANDED.getText(), localExtras, serverExtras);
        } else {
            LogManager.Companion.log(LogMessages.SERVICE_LOCATOR_ACTIVITY_ERROR.getText(), className, localExtras,
                    serverExtras);
        }
    }

    @Override
    public void onBannerCollapsed() {
        // do nothing.
    }

    @Override
    public void onBannerFailed(final LogMessages errorCode) {
        if (serviceLocator != null) {
            taskExecutor.runOnUiThread(new Function0<Unit>() {
                @Override
                public Unit invoke() {
                    final ObservableManager locator = serviceLocator;
                    if (locator == null) {
                        return Unit.INSTANCE;
                    }
                    // The check and the set are separate steps, but both run inside the UI-thread
                    // task, which orders them with the load task's steps.
                    if (!isBannerFailed.get() && !isBannerLoaded.get()) {
                        isBannerFailed.set(true);
                        locator.setBannerLoadingState(new BannerState(null, errorCode, LoadingState.FAILED,
                                null, className, getLiid(), null, null, null));
                        LogManager.Companion.log(LogMessages.BANNER_REQUEST_ERROR.getText(), className, localExtras,
                                serverExtras, errorCode.getText());
                    }
                    return Unit.INSTANCE;
                }
            });
        } else {
            LogManager.Companion.log(LogMessages.SERVICE_LOCATOR_ACTIVITY_ERROR.getText(), className, localExtras,
                    serverExtras);
        }
    }

    @Override
    public void onBannerLoaded() {
        if (serviceLocator != null) {
            taskExecutor.runOnUiThread(new Function0<Unit>() {
                @Override
                public Unit invoke() {
                    final ObservableManager locator = serviceLocator;
                    if (locator == null) {
                        return Unit.INSTANCE;
                    }
                    if (!isBannerLoaded.get()) {
                        isBannerLoaded.set(true);
                        // The banner's view, liid, creative id and revenue are read once, and the
                        // same values go to both the log and the LOADED state.
                        final View bannerView = bannerView();
                        final int liid = getLiid();
                        final String creativeId = getCreativeId();
                        final String revenue = revenue();
                        LogManager.Companion.log(LogMessages.BANNER_REQUEST_SUCCESS.getText(), className, revenue, creativeId, localExtras, serverExtras);
                        // For example, if a network reports success without a view, the flag goes
                        // back to false and onBannerFailed queues a second UI task, which then
                        // passes its isBannerLoaded check and posts FAILED with BANNER_IS_EMPTY.
                        if (bannerView == null) {
                            // An empty banner is not a successful load, so the failure can be reported.
                            isBannerLoaded.set(false);
                            onBannerFailed(LogMessages.BANNER_IS_EMPTY);
                        } else {
                            locator.setBannerLoadingState(
                                    new BannerState(
                                            bannerView,
                                            null,
                                            LoadingState.LOADED,
                                            null,
                                            className,
                                            liid,
                                            creativeId,
                                            null,
                                            revenue)
                            );
                        }
                    }
                    return Unit.INSTANCE;
                }
            });

        } else {
            LogManager.Companion.log(LogMessages.SERVICE_LOCATOR_ACTIVITY_ERROR.getText(), className, localExtras,
                    serverExtras);
        }
    }

    @Override
    public void onBiddingError(final LogMessages code, final String uid) {
        if (serviceLocator != null) {
            taskExecutor.runOnUiThread(new Function0<Unit>() {
                @Override
                public Unit invoke() {
                    final ObservableManager locator = serviceLocator;
                    if (locator == null) {
                        return Unit.INSTANCE;
                    }
                    // A bidding error is posted as a BIDDING state with a null model, which is
                    // what separates it from the state sent on bidding success.
                    if (!isBannerBiddingError.get()) {
                        isBannerBiddingError.set(true);
                        locator.setBannerLoadingState(new BannerState(null,
                                null,
                                LoadingState.BIDDING,
                                null,
                                className,
                                getLiid(),
                                null,
                                null,
                                null));
                        // The uid from the network is logged in the place where the other
                        // callbacks log the local extras.
                        LogManager.Companion.log(LogMessages.BANNER_LOAD_BIDDING_ERROR.getText(), className, uid,
                                serverExtras, code);
                    }
                    return Unit.INSTANCE;
                }
            });

        } else {
            LogManager.Companion.log(LogMessages.SERVICE_LOCATOR_ACTIVITY_ERROR.getText(), className, uid,
                    serverExtras);
        }
    }

    @Override
    public void onBiddingLoaded(final BiddingDataModel biddingDataModel) {
        if (serviceLocator != null) {
            taskExecutor.runOnUiThread(new Function0<Unit>() {
                @Override
                public Unit invoke() {
                    final ObservableManager locator = serviceLocator;
                    if (locator == null) {
                        return Unit.INSTANCE;
                    }
                    if (!isBannerBiddingLoaded.get()) {
                        isBannerBiddingLoaded.set(true);
                        // The liid comes from the bidding values only when the "liid_network" key
                        // is present; otherwise it is 0, and getLiid() of the banner is not used
                        // here.
                        final int liid = biddingDataModel != null
                                && biddingDataModel.getBiddingValues() != null
                                && biddingDataModel.getBiddingValues().containsKey("liid_network") ?
                                AdsParamsExtractor.getLiidNetwork(biddingDataModel.getBiddingValues()) : 0;
                        // The bidding model travels inside the state, so the locator gets the bid
                        // data together with the network class and the liid.
                        locator.setBannerLoadingState(new BannerState(null, null, LoadingState.BIDDING,
                                biddingDataModel, className, liid,
                                null, null, null));
                        LogManager.Companion.log(LogMessages.TRY_BANNER_LOAD_BIDDING_OK.getText(), className,
                                localExtras, serverExtras);
                    }
                    return Unit.INSTANCE;
                }
            });


        } else {
            LogManager.Companion.log(LogMessages.SERVICE_LOCATOR_ACTIVITY_ERROR.getText(), className, localExtras,
                    serverExtras);
        }
    }

    /**
     * The ad is invalidated.
     */
    public void onInvalidate() {
        // Only Exception is caught here, unlike the Throwable catches in the constructor and the
        // load methods, so an Error from the network still propagates.
        try {
            if (customEventBanner != null) {
                customEventBanner.onInvalidate();
                LogManager.Companion.log(LogMessages.ON_INVALIDATE_OK.getText(), className, customEventBanner);
            }
        } catch (Exception e) {
            LogManager.Companion.log(LogMessages.ON_INVALIDATE_ERROR_FAILED.getText(), className, serverExtras);
        }
    }

    /**
     * The bidding is invalidated.
     */
    public void onInvalidateBidding() {
        try {
            // Invalidating the bidding does not clear the flags; only loadAd resets them.
            if (customEventBanner != null) {
                customEventBanner.onInvalidateBidding();
                LogManager.Companion.log(LogMessages.ON_INVALIDATE_BIDDING_OK.getText(), className,
                        serverExtras);
            }
        } catch (Exception e) {
            LogManager.Companion.log(LogMessages.ON_INVALIDATE_ERROR_FAILED.getText(), className,
                    serverExtras);
        }
    }

    @Override
    public void setServiceLocator(@Nullable ObservableManager serviceLocator) {
        this.serviceLocator = serviceLocator;
    }
}
