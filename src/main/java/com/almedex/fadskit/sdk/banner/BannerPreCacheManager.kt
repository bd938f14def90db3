package com.almedex.fadskit.sdk.banner

import android.app.Activity
import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import com.almedex.fadskit.sdk.common.BannerEnabledStateListener
import com.almedex.fadskit.sdk.common.BannerLoadingStateListener
import com.almedex.fadskit.sdk.common.TaskExecutor
import com.almedex.fadskit.sdk.common.invisible
import com.almedex.fadskit.sdk.common.isEmptyChild
import com.almedex.fadskit.sdk.common.isInvisible
import com.almedex.fadskit.sdk.common.isNotEmptyChild
import com.almedex.fadskit.sdk.common.isVisible
import com.almedex.fadskit.sdk.common.safeLet
import com.almedex.fadskit.sdk.common.trySafety
import com.almedex.fadskit.sdk.common.visible
import com.almedex.fadskit.sdk.common.system.DisplayManager
import com.almedex.fadskit.sdk.injection.FadsKitServiceLocator
import com.almedex.fadskit.sdk.logs.LogManager
import com.almedex.fadskit.sdk.logs.LogMessages
import com.almedex.fadskit.sdk.models.BannerState
import com.almedex.fadskit.sdk.models.LineItemNetworksModel
import com.almedex.fadskit.sdk.models.LoadingState
import com.almedex.fadskit.sdk.waterflows.BannerWaterFlowUseCase
import com.almedex.fadskit.sdk.waterflows.WaterFlowState
import java.lang.ref.WeakReference
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.atomic.AtomicBoolean

private const val KEY_TAG_ROOT_VIEW = "main_banner_container"

/**
 * Holds two BannerView slots stacked in one root FrameLayout, so one slot can show an ad while the
 * next loaded ad waits hidden in the other, and then swaps them. A delay timer sets the pace of
 * the swaps, and the banner water flow use case drives loading.
 */
class BannerPreCacheManager constructor(
    activity: WeakReference<Activity>?,
    private val taskExecutor: TaskExecutor,
    internal val displayManager: DisplayManager,
    internal val bannerWaterFlowUseCase: BannerWaterFlowUseCase
) {

    /**
     * Each slot holds at most one downloaded ad view. The isActiveBanner flag marks which slot is
     * the current one, even while the slot is hidden.
     */
    internal var firstBanner: BannerView? = null
    internal var secondBanner: BannerView? = null
    /**
     * Non-null from the moment a delay-show task is scheduled until functionPrepareWaterFlow
     * releases it. While it is set, showing, swapping and impression paths are skipped.
     */
    private var timerTaskBannerDelayShow: TimerTask? = null
    /**
     * Created only when the Activity is still alive at construction. If it stays null, the methods
     * below do nothing, through ?. and safeLet.
     */
    internal var root: FrameLayout? = null
    /**
     * Pixel size, set only by setUpSize and returned by getAdBannerSize.
     */
    internal var bannerSize: FadsBannerSize? = null
    /**
     * A single Timer per instance. Every delay-show task is scheduled on it.
     */
    private val startTimerDelayShow = Timer()
    private var bannerLoadingStateListener: BannerLoadingStateListener? = null
    private var bannerEnabledStateListener: BannerEnabledStateListener? = null

    /**
     * Whether a later showBannerIfNeeded call, or a newly fetched ad while the root is hidden,
     * should bring the banner back. visible() always clears it.
     */
    private val isNeedShowBanner = AtomicBoolean(false)

    init {
        // The listeners are built before initialization so the subscribe methods never find them
        // null.
        bannerLoadingStateListener = creteBannerLoadingListener()
        bannerEnabledStateListener = creteBannerEnabledStateListener()
        initialization(activity)
    }

    /**
     * Hides only the root. The slots keep their ads and active flags, so visible() can restore the
     * same state later.
     */
    fun hide(isNeedShowBannerAutomatically: Boolean) {
        root?.let { banner ->
            if (!banner.isInvisible()) {
                banner.invisible()
            }
        }
        isNeedShowBanner.set(isNeedShowBannerAutomatically)
        LogManager.log(LogMessages.HIDE_BANNER.text, root?.isVisible(), isNeedShowBanner.get())
    }

    /**
     * The flag is cleared first, so a nested showBannerIfNeeded cannot show twice. Subscribing and
     * choosing a slot happen only when the root was hidden, but the position is reported on every
     * call.
     */
    fun visible() {
        LogManager.log(LogMessages.SHOW_BANNER.text, root?.isVisible())
        isNeedShowBanner.set(false)
        root?.let { banner ->
            if (banner.isInvisible()) {
                subscribeBannerLoadingState()
                banner.visible()
                showReadyBanner()
            }
        }
        sentFAdsBannerPosition()
    }

    fun enableBanner() {
        // The block runs through the executor's banner UI-thread path. It subscribes, clears the
        // use case's wait flag, and starts loading only if both slots are empty.
        taskExecutor.runOnUiThreadBanner {
            subscribeBannerLoadingState()
            bannerWaterFlowUseCase.needWaitEndOfLoading(false)
            loadBannerIfCacheEmpty()
        }

        LogManager.log(LogMessages.BANNER_ENABLE_CACHE_MANAGER.text)
    }

    fun isBannersVisible(): Boolean {
        return getParentView()?.let {
            // This return leaves the function directly. The result is true only when the root is
            // visible and at least one slot is visible as well.
            return it.isVisible() &&
                    (firstBanner?.isVisible() == true || secondBanner?.isVisible() == true)
        } ?: false
    }

    /**
     * Setter overload of the automatic-show flag. The getter below shares its name.
     */
    fun isNeedShowBannerAutomatically(isNeedShowBannerAutomatically: Boolean) {
        isNeedShowBanner.set(isNeedShowBannerAutomatically)
        LogManager.log(LogMessages.BANNER_IS_NEED_SHOW_AFTER_HIDE.text, isNeedShowBanner.get())
    }

    fun isNeedShowBannerAutomatically(): Boolean {
        return isNeedShowBanner.get()
    }

    fun showBannerIfNeeded() {
        LogManager.log(LogMessages.BANNER_SHOW_IF_NEED.text, isNeedShowBanner.get())
        // Does nothing while the flag is false. Because visible() clears the flag, a second call
        // in a row is a no-op.
        if (isNeedShowBanner.get()) visible()
    }

    fun subscribeOnBannerEnabledState() {
        // Subscription goes to the use case, which then calls enableBanner or hide(false) through
        // the listener.
        bannerEnabledStateListener?.let { listener ->
            bannerWaterFlowUseCase.subscribeBannerEnabledState(listener)
            LogManager.log(LogMessages.BANNER_SUBSCRIBE_BANNER_ENABLED_STATE_PRE_CACHE_MANAGER.text, isNeedShowBanner.get())
        }
    }

    /**
     * Acts only when both slots exist and at least one has no size yet. Example: a phone gets
     * 320x50 dp; that dp size goes to the use case, while each slot gets dpToPx(320) by dpToPx(50)
     * pixels. The root fills its parent, with the content at the bottom centre.
     */
    fun setUpSize(isTabletSize: Boolean) {
        trySafety {
            safeLet(firstBanner, secondBanner) { firstBannerView, secondBannerView ->
                if (firstBannerView.bannerSize == null || secondBannerView.bannerSize == null) {
                    val bannerSizeDp = initBannerMaxSize(isTabletSize)

                    bannerWaterFlowUseCase.setUpBannerSize(bannerSizeDp)

                    val sizePx = FadsBannerSize(
                        displayManager.dpToPx(bannerSizeDp.bannerWidth),
                        displayManager.dpToPx(bannerSizeDp.bannerHeight)
                    )

                    bannerSize = sizePx

                    firstBanner?.setAdSize(sizePx)
                    secondBanner?.setAdSize(sizePx)

                    root?.layoutParams = FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT
                    ).apply { gravity = Gravity.CENTER_HORIZONTAL or Gravity.BOTTOM }

                    LogManager.log(
                        LogMessages.BANNER_VIEW_SIZE.text,
                        bannerSizeDp.bannerWidth,
                        bannerSizeDp.bannerHeight
                    )
                }
            }
        }
    }

    /**
     * addView throws if the view already has a parent. Here that failure is logged and dropped, so
     * the construction of the other slot still goes on.
     */
    private fun addViewInRoot(root: FrameLayout, banner: View) {
        try {
            root.addView(banner)
        } catch (e: Exception) {
            LogManager.log(LogMessages.BANNER_ADDED_TO_VIEW_ERROR.text, banner.toString())
        }
    }

    /**
     * Sizes are in dp: 728x90 for tablets, 320x50 otherwise.
     */
    private fun initBannerMaxSize(isTabletSize: Boolean): FadsBannerSize {
        return if (isTabletSize) FadsBannerSize(728, 90)
        else FadsBannerSize(320, 50)
    }

    private fun initialization(activity: WeakReference<Activity>?) {
        val currentActivity = activity?.get()
        // The root is built only when both the weak reference and the Activity it points to are
        // present.
        val isCreated = if (activity != null && currentActivity != null) {
            val baseContext: Context = currentActivity.baseContext
            this.root = FrameLayout(baseContext).apply layout@{
                tag = "main_banner_container"
                // The root and both slots start hidden. Nothing is shown until visible() picks a
                // slot.
                invisible()
                // Read once and applied to both slots, so they always share the same layer type.
                val isNeedAcceleration = bannerWaterFlowUseCase.isAccelerationEnabled()

                // Both slots are added to the same FrameLayout, so they overlap. Only visibility
                // decides which one the user sees.
                firstBanner = BannerView(this.context).apply {
                    setUpBannerLayerType(isNeedAcceleration)
                    addViewInRoot(this@layout, this)
                    invisible()
                }

                secondBanner = BannerView(this.context).apply {
                    setUpBannerLayerType(isNeedAcceleration)
                    addViewInRoot(this@layout, this)
                    invisible()
                }

            }
            true
        } else {
            false
        }

        if (!isCreated)
            LogManager.log(LogMessages.ACTIVITY_IS_NULL.text, "init BannerPreCacheManager")
    }

    private fun showReadyBanner() {
        // There are three cases: a cold start, where no slot is both filled and active, uses the
        // first slot; otherwise the active slot is shown again; if neither applies, the state is
        // only logged.
        safeLet(firstBanner, secondBanner) { firstBannerView, secondBannerView ->
            if (isColdStartBanner(firstBannerView, secondBannerView) && isTimerDelayShowNotRunning()) {
                //cold start first banner
                firstBannerView.isActiveBanner.set(true)
                firstBannerView.visible()
                // An ad counts as not yet reported when it has a child and either a bannerId other
                // than -1 or a network model. resetBannerId clears both after an impression, so an
                // ad already counted falls to the else branch and only restarts the flow.
                if (firstBannerView.isNotEmptyChild() &&
                    (firstBannerView.bannerId.get() != -1 || firstBannerView.networkModelLineItem != null)
                ) {
                    onBannerReadyToSwamp(firstBannerView, firstBannerView.networkModelLineItem)
                    restartWaterFlowIsAllow()
                } else {
                    //if banner failed or not loaded:
                    LogManager.log(
                        LogMessages.BANNER_COLD_WF.text,
                        firstBannerView.isEmptyChild()
                    )
                    restartWaterFlowIsAllow()
                }
            } else if (firstBannerView.isActiveBanner.get()) {
                //show first banner
                firstBannerView.visible()
                startWaterFlowAfterPauseMode(firstBannerView)
            } else if (secondBannerView.isActiveBanner.get()) {
                //show second banner
                secondBannerView.visible()
                startWaterFlowAfterPauseMode(secondBannerView)
            } else {
                LogManager.log(LogMessages.BANNER_STATE_ERROR.text)
            }
            LogManager.log(
                LogMessages.SHOW_READY_BANNER.text,
                "firstBanner isVisible:",
                firstBannerView.isVisible(),
                "first.childCount: ",
                firstBannerView.childCount,
                "secondBanner isVisible:",
                secondBannerView.isVisible(),
                "second.childCount: ",
                secondBannerView.childCount,
            )
            LogManager.log(
                LogMessages.SHOW_READY_BANNER.text,
                "firstBanner isActive:",
                firstBannerView.isActiveBanner.get(),
                "first.childCount: ",
                firstBannerView.childCount,
                "secondBanner isActive:",
                secondBannerView.isActiveBanner.get(),
                "second.childCount: ",
                secondBannerView.childCount,
            )
        }
    }

    /**
     * True when neither slot is both filled and active. Example: first filled but inactive, second
     * empty gives true; first filled and active gives false.
     */
    private fun isColdStartBanner(firstBannerView: BannerView, secondBannerView: BannerView): Boolean {
        return (firstBannerView.isEmptyChild() || !firstBannerView.isActiveBanner.get()) &&
                (secondBannerView.isEmptyChild() || !secondBannerView.isActiveBanner.get())
    }

    /**
     * Skipped while a delay timer runs. If only one slot is filled and the banner is visible, that
     * slot's ad is reported and the flow restarts, forced when the use case asks for it. Otherwise
     * the other, filled slot is swapped in.
     */
    private fun startWaterFlowAfterPauseMode(bannerView: BannerView) {
        LogManager.log(
            LogMessages.BANNER_WF_SEND_REQUEST_WITHOUT_TIMER.text,
            bannerWaterFlowUseCase.checkIsNeedSendRequestWithoutTimer()
        )
        if (isTimerDelayShowNotRunning()) {
            if (isLoadedOnlyOneBanner() && isBannersVisible()) {
                if (bannerWaterFlowUseCase.checkIsNeedSendRequestWithoutTimer()) {
                    onBannerReadyToSwamp(bannerView, bannerView.networkModelLineItem)
                    bannerWaterFlowUseCase.restartWaterFlow(true)
                } else {
                    onBannerReadyToSwamp(bannerView, bannerView.networkModelLineItem)
                    restartWaterFlowIsAllow()
                }
            } else {
                swampBanners()
            }
        }
    }

    @Synchronized
    private fun changeBanners(oldView: BannerView, newView: BannerView) {
        oldView.invisible()
        oldView.isActiveBanner.set(false)
        oldView.removeAllViews()
        newView.isActiveBanner.set(true)
        if (isParentViewVisible() && isParentViewHasParent()) {
            newView.visible()
            onBannerReadyToSwamp(newView, newView.networkModelLineItem)
            if (bannerWaterFlowUseCase.checkIsNeedSendRequestWithoutTimer()) {
                bannerWaterFlowUseCase.restartWaterFlow(true)
            } else {
                restartWaterFlowIsAllow()
            }
        }
    }

    private fun isParentViewHasParent(): Boolean {
        // False when the root is not attached to any parent view.
        return getParentView()?.parent != null
    }

    /**
     * Swaps only when the visible slot's partner holds an ad and is hidden. Any other combination,
     * such as both slots empty, is only logged.
     */
    private fun swampBanners() {
        safeLet(firstBanner, secondBanner) { firstBannerView, secondBannerView ->

            LogManager.log(
                LogMessages.SWAMP_BANNERS.text,
                "firstBanner isVisible: ",
                firstBannerView.isVisible(),
                "secondBanner isVisible: ",
                secondBannerView.isVisible(),
                firstBannerView.isNotEmptyChild(),
                secondBannerView.isNotEmptyChild()
            )
            if (firstBannerView.isVisible() && secondBannerView.isNotEmptyChild() && secondBannerView.isInvisible()) {
                changeBanners(firstBannerView, secondBannerView)
            } else if (secondBannerView.isVisible() && firstBannerView.isNotEmptyChild() && firstBannerView.isInvisible()) {
                changeBanners(secondBannerView, firstBannerView)
            } else {
                LogManager.log(
                    LogMessages.SWAMP_BANNERS.text,
                    " !ERROR!: firstBanner isVisible: ",
                    firstBannerView.isVisible(),
                    "secondBanner isVisible: ",
                    secondBannerView.isVisible(),
                    firstBannerView.isNotEmptyChild(),
                    secondBannerView.isNotEmptyChild()
                )
            }
        }
    }

    private fun startTimerDelayShow() {
        LogManager.log(LogMessages.TIMER_DELAY_SHOW_START_IS_RUNNING.text, true)
        // The value is passed to Timer.schedule, which takes the delay in milliseconds.
        val delayInMilliseconds = bannerWaterFlowUseCase.getBannerDelayShowSec()
        try {
            LogManager.log(
                LogMessages.TIMER_DELAY_SHOW_START.text,
                bannerWaterFlowUseCase.getBannerDelayShowSec(),
                isBannersVisible()
            )

            val task = object : TimerTask() {
                override fun run() {
                    // TimerTask.run executes on the Timer's own thread, so the view work is posted
                    // back through the executor.
                    taskExecutor.runOnUiThreadBanner(functionPrepareWaterFlow())
                }
            }
            // Stored before scheduling, so isTimerDelayShowNotRunning already reports a running
            // timer while the delay lasts.
            timerTaskBannerDelayShow = task

            startTimerDelayShow.schedule(task, delayInMilliseconds)

        } catch (exception: Exception) {
            // If scheduling throws, for example on a Timer already cancelled, the delayed step
            // runs at once on the UI thread, and that step clears the stored task.
            taskExecutor.runOnUiThreadBanner(functionPrepareWaterFlow())
            LogManager.log(LogMessages.TIMER_DELAY_SHOW_ERROR.text, exception.localizedMessage)
        }
    }

    private fun isLoadedOnlyOneBanner(): Boolean {
        // True when at least one slot is empty, which includes both empty. False when either slot
        // is missing.
        return safeLet(firstBanner, secondBanner) { firstBannerView, secondBannerView ->
            val isOnlyOneLoaded =
                firstBannerView.isEmptyChild() || secondBannerView.isEmptyChild()
            LogManager.log(
                LogMessages.IS_LOADED_ONLY_ONE_BANNER.text,
                firstBannerView.isEmptyChild(),
                secondBannerView.isEmptyChild()
            )
            isOnlyOneLoaded
        } ?: false
    }

    /**
     * Called from enableBanner and from visible(), each time handing the same listener instance to
     * the use case.
     */
    private fun subscribeBannerLoadingState() {
        bannerLoadingStateListener?.let { listener ->
            bannerWaterFlowUseCase.subscribeBannerLoadingState(listener)
            LogManager.log(
                LogMessages.BANNER_SUBSCRIBE_BANNER_LOADING_STATE_PRE_CACHE_MANAGER.text,
                listener
            )
        }
    }

    private fun isParentViewVisible(): Boolean {
        return getParentView()?.isVisible() == true
    }

    /**
     * A forced restart happens only when both slots are empty and the flow is in state NONE. With
     * any ad cached, or a flow already running, nothing is requested.
     */
    private fun loadBannerIfCacheEmpty() {
        safeLet(firstBanner, secondBanner) { firstBannerView, secondBannerView ->
            if (firstBannerView.isEmptyChild() && secondBannerView.isEmptyChild()) {
                if (bannerWaterFlowUseCase.currentWaterFlowState() == WaterFlowState.NONE) {
                    bannerWaterFlowUseCase.restartWaterFlow(true)
                }
                LogManager.log(
                    LogMessages.CHECK_IF_NEED_CALL_PREPARE_WATER_FLOW.text,
                    firstBannerView.isEmptyChild(),
                    secondBannerView.isEmptyChild(),
                    bannerWaterFlowUseCase.currentWaterFlowState(),
                )
            }
        }
    }

    private fun functionPrepareWaterFlow(): () -> Unit {
        // Runs when the delay ends, on the UI thread.
        return {
            LogManager.log(
                LogMessages.TIMER_DELAY_SHOW_BANNER_END.text,
                bannerWaterFlowUseCase.getBannerDelayShowSec(),
                isBannersVisible(),
                isParentViewVisible()
            )
            // Released before the swap, because the swap can report an impression and start a new
            // timer. Releasing afterwards would cancel and forget that new task.
            releaseTimerTaskBannerDelayShow()
            // When the banner is hidden at that moment, nothing swaps; the next visible() resumes
            // through startWaterFlowAfterPauseMode.
            if (isBannersVisible()) {
                LogManager.log(
                    LogMessages.BANNER_CALL_PREPARE_WATER_FLOW.text,
                    isBannersVisible()
                )
                swampBanners()
                restartWaterFlowIsAllow()
            }
        }
    }

    private fun restartWaterFlowIsAllow() {
        LogManager.log(
            LogMessages.BANNER_WATER_FLOW_START_IF_ALLOWED.text,
            isParentViewVisible(), isParentViewHasParent(), isLoadedOnlyOneBanner()
        )
        // This reads as (visible and attached) or only-one-loaded. Example: root hidden but one
        // slot empty still restarts the flow, so the empty slot gets filled.
        if (isParentViewVisible() && isParentViewHasParent() || isLoadedOnlyOneBanner())
            bannerWaterFlowUseCase.restartWaterFlow(false)
    }

    /**
     * Reports the root's current size to the delegate, if one is set. Before layout, width and
     * height can both be 0.
     */
    private fun sentFAdsBannerPosition() {
        getParentView()?.let { bannerView ->
            val bannerHeightInPx = bannerView.height
            val bannerWidthInPx = bannerView.width
            FadsKitServiceLocator.serviceLocator?.fAdsKitSetDelegate()
                ?.FAdsBannerPosition(bannerView, bannerWidthInPx, bannerHeightInPx)
        }
    }

    private fun isTimerDelayShowNotRunning(): Boolean {
        LogManager.log(
            LogMessages.TIMER_DELAY_SHOW_START_IS_NOT_RUNNING.text,
            timerTaskBannerDelayShow == null
        )

        // A null task is the only sign of no pending delay. Only releaseTimerTaskBannerDelayShow
        // sets it back to null.
        return timerTaskBannerDelayShow == null
    }


    private fun releaseTimerTaskBannerDelayShow() {
        trySafety {
            // cancel stops a task that has not run yet. The field is cleared either way, so a new
            // timer can start.
            timerTaskBannerDelayShow?.cancel()
            timerTaskBannerDelayShow = null
            LogManager.log(
                LogMessages.TIMER_DELAY_SHOW_START_IS_RUNNING.text,
                timerTaskBannerDelayShow
            )
        }
    }

    /**
     * A loaded view goes into the first empty slot, checking the first slot before the second.
     * When both are full, it is dropped without a log.
     */
    internal fun fetchBannerViews(bannerState: BannerState) {
        try {
            val downloadedView: View? = bannerState.view
            if (downloadedView != null) {
                safeLet(firstBanner, secondBanner) { firstBannerView, secondBannerView ->
                    if (firstBannerView.isEmptyChild()) {
                        fetchViewBanner(downloadedView, firstBannerView, bannerState)
                    } else if (secondBannerView.isEmptyChild()) {
                        fetchViewBanner(downloadedView, secondBannerView, bannerState)
                    }
                } ?: run {
                    LogManager.log(
                        LogMessages.BANNER_ADDED_TO_VIEW_ERROR.text,
                        "firstBanner is null",
                        " secondBanner is null"
                    )
                }
            }
        } catch (e: Exception) {
            LogManager.log(LogMessages.BANNER_ADDED_TO_VIEW_ERROR.text, "fetchBannerViews ", e.localizedMessage)
        }
    }

    @Synchronized
    private fun fetchViewBanner(downloadedView: View, bannerView: BannerView, bannerState: BannerState) {
        // Metadata is copied onto the slot so onBannerReadyToSwamp can report the impression
        // later, even after a swap.
        bannerView.bannerId.set(bannerState.liidNetworkId)
        bannerView.creativeId = bannerState.creativeId
        bannerView.realRevenueFromNetwork = bannerState.realRevenueFromNetwork
        bannerView.networkModelLineItem = bannerState.readNetworkModel()
        // Any older view is removed first, so each slot keeps exactly one child.
        bannerView.removeAllViews()
        bannerView.addView(downloadedView)

        // While a delay timer runs, the ad only waits in its slot. The timer's end swaps it in.
        if (isTimerDelayShowNotRunning()) {
            // A hidden root with the automatic-show flag set is brought back through visible(),
            // which also picks the slot.
            if (checkIsNeedShowBannerAfterOnPause()) {
                visible()
            } else if (isParentViewVisible()) {
                // This slot is already on screen, for example the first slot after a cold start,
                // so it is reported directly instead of swapped.
                if (bannerView.isVisible()) {
                    onBannerReadyToSwamp(bannerView, bannerState.readNetworkModel())
                    restartWaterFlowIsAllow()
                } else {
                    swampBanners()
                }
            } else {
                LogManager.log(
                    LogMessages.BANNER_ADDED_TO_VIEW_TRY_TO_SHOW_ERROR.text,
                    "Banner isEmptyChild(): ",
                    bannerView.isEmptyChild(),
                    bannerView.bannerId.get(),
                    bannerView.isVisible(),
                    isParentViewVisible(),
                    bannerState.networkName
                )
            }
        }
        LogManager.log(
            LogMessages.BANNER_ADDED_TO_VIEW.text,
            "Banner isEmptyChild(): ",
            bannerView.isEmptyChild(),
            bannerView.bannerId.get(),
            bannerView.isVisible(),
            isParentViewVisible(),
            bannerState.networkName
        )
    }

    /**
     * True only when the root is hidden and the automatic-show flag is set.
     */
    private fun checkIsNeedShowBannerAfterOnPause(): Boolean = !isParentViewVisible() && isNeedShowBannerAutomatically()

    /**
     * The impression is sent once, and the slot's metadata is then cleared so the same ad is not
     * counted again. The delay timer starts unless the model's liid reads 0; for example, liid 0
     * gives an impression but no timer.
     */
    private fun onBannerReadyToSwamp(banner: BannerView, lineItemNetworksModel: LineItemNetworksModel?) {
        if (lineItemNetworksModel != null) {
            bannerWaterFlowUseCase.sentCustomEventImpressionBanner(lineItemNetworksModel)
            resetBannerId(banner)
            if (lineItemNetworksModel.liid.get() != 0) {
                startTimerDelayShow()
            }
        } else {
            LogManager.log(LogMessages.BANNER_IMPRESSION_MODEL_IS_NULL.text, lineItemNetworksModel)
        }
    }

    private fun resetBannerId(banner: BannerView?) {
        banner?.let {
            // -1 is the marker that showReadyBanner reads as "already reported".
            it.bannerId.set(-1)
            it.creativeId = null
            it.realRevenueFromNetwork = null
            it.networkModelLineItem = null
        }
    }

    /**
     * When both slots report visible, the first one wins.
     */
    private fun getCurrentBanner(): View? {
        return when {
            firstBanner?.isVisible() == true -> firstBanner
            secondBanner?.isVisible() == true -> secondBanner
            else -> null
        }
    }

    fun getParentView(): View? = root

    fun getAdBannerSize() = bannerSize


    private fun creteBannerLoadingListener(): BannerLoadingStateListener {
        return object : BannerLoadingStateListener {
            override fun onBannerState(bannerState: BannerState) {
                // Only LOADED states are handled, and the fetch is posted through the UI-thread
                // executor. Every other loading state is ignored.
                when (bannerState.loadingState) {
                    LoadingState.LOADED -> {
                        taskExecutor.runOnUiThreadBanner {
                            fetchBannerViews(bannerState)
                        }
                    }
                    else -> {
                    }
                }
            }
        }
    }

    private fun creteBannerEnabledStateListener(): BannerEnabledStateListener {
        return object : BannerEnabledStateListener {
            override fun onBannerEnabled(enabled: Boolean) {
                // Disabling hides the banner with the automatic-show flag off, so
                // showBannerIfNeeded will not bring it back until the banner is enabled again.
                if (enabled) {
                    enableBanner()
                } else {
                    hide(false)
                }
            }
        }
    }
}
