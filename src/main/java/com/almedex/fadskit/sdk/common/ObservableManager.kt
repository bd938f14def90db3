/*
 * Keeps per-ad-type listener lists and pushes state changes to them: assigning any of the
 * observable properties calls every subscriber of the matching list while holding that list's
 * lock. Banner, interstitial and rewarded each have a loading state and an enabled flag, plus one
 * shared full-ad visibility flag. Enabled flags notify only when the value actually flips, while
 * loading and visibility states notify on every assignment. Subscribing never replays the current
 * value, so a listener only hears assignments made after it joined. Lifecycle listeners are only
 * collected here and handed out through subscribeLifeCycleManager.
 */
package com.almedex.fadskit.sdk.common

import com.almedex.fadskit.sdk.common.system.FadsKitLifecycleListener
import com.almedex.fadskit.sdk.models.BannerState
import com.almedex.fadskit.sdk.models.InterstitialState
import com.almedex.fadskit.sdk.models.RewardedState
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.LinkedBlockingDeque
import kotlin.properties.Delegates

class ObservableManager {

    /**
     * CopyOnWriteArrayList makes forEach walk a snapshot, so a listener that subscribes or
     * unsubscribes from inside its callback does not throw ConcurrentModificationException.
     */
    private val bannerLoadingStateListener = CopyOnWriteArrayList<BannerLoadingStateListener>()
    private val bannerEnabledListener = CopyOnWriteArrayList<BannerEnabledStateListener>()

    private val interstitialEnabledListener =
        CopyOnWriteArrayList<InterstitialEnabledStateListener>()
    private val interstitialLoadingsStateListener =
        CopyOnWriteArrayList<InterstitialLoadingsStateListener>()

    private val rewardedEnabledListener = CopyOnWriteArrayList<RewardedEnabledStateListener>()
    private val rewardedLoadingsStateListener =
        CopyOnWriteArrayList<RewardedLoadingsStateListener>()

    /**
     * Lifecycle listeners sit in a deque; this class never invokes them, it only adds, clears and
     * exposes them.
     */
    private val lifeCycleManager = LinkedBlockingDeque<FadsKitLifecycleListener>()
    private val fullAdVisibilityStateListener = CopyOnWriteArrayList<FullAdStateVisibility>()

    /**
     * Change visible state of Full Ad
     */
    var fullAdVisibilityState by Delegates.observable(false) { _, _, value ->
        synchronized(fullAdVisibilityStateListener) {
            // Runs on every assignment, even an unchanged one: setting false while already false
            // still calls each listener with false.
            fullAdVisibilityStateListener.forEach { listener ->
                listener.onVisibilityChanged(value)
            }
        }
    }

    /**
     * Change internal state of banner
     */
    var bannerLoadingState by Delegates.observable(BannerState()) { _, _, value ->
        synchronized(bannerLoadingStateListener) {
            // No equality check, so reassigning an equal BannerState notifies again; the initial
            // BannerState() is never delivered because nothing is assigned at construction.
            bannerLoadingStateListener.forEach { listener ->
                listener.onBannerState(value)
            }
        }
    }

    /**
     * Change enabled state of banner; listeners are notified only when it differs
     */
    var bannerEnabledState by Delegates.observable(false) { _, old, value ->
        synchronized(bannerEnabledListener) {
            // old is the value before assignment: false to true notifies with true, but true to
            // true calls nobody.
            if (old != value) {
                bannerEnabledListener.forEach { listener ->
                    listener.onBannerEnabled(value)
                }
            }
        }
    }

    /**
     * Change enabled state of interstitial; listeners are notified only when it differs
     */
    var interstitialEnableState by Delegates.observable(false) { _, old, value ->
        synchronized(interstitialEnabledListener) {
            if (old != value) {
                interstitialEnabledListener.forEach { listener ->
                    listener.onInterstitialEnabled(value)
                }
            }
        }
    }

    /**
     * Change loading state of interstitial
     */
    var interstitialLoadingState by Delegates.observable(InterstitialState()) { _, _, value ->
        synchronized(interstitialLoadingsStateListener) {
            // Every assignment reaches all interstitial loading listeners, whether or not the
            // state differs from the previous one.
            interstitialLoadingsStateListener.forEach { listener ->
                listener.onInterstitialState(value)
            }
        }
    }

    /**
     * Change loading state of rewarded
     */
    var rewardedLoadingState by Delegates.observable(RewardedState()) { _, _, value ->
        synchronized(rewardedLoadingsStateListener) {
            // Same rule as the interstitial loading state: each assignment notifies all rewarded
            // loading listeners.
            rewardedLoadingsStateListener.forEach { listener ->
                listener.onRewardedState(value)
            }
        }
    }

    /**
     * Change enabled state of rewarded; listeners are notified only when it differs
     */
    var rewardedEnableState by Delegates.observable(false) { _, old, value ->
        synchronized(rewardedEnabledListener) {
            if (old != value) {
                rewardedEnabledListener.forEach { listener ->
                    listener.onRewardedEnabled(value)
                }
            }
        }
    }


    /**
     * Add lifecycle listener if it is not added yet
     */
    fun addLifeCycleManager(fadsKitLifecycleListener: FadsKitLifecycleListener?) {
        // A null argument is ignored, and a listener already in the deque (by equals) is not added
        // a second time.
        trySafety {
            if (fadsKitLifecycleListener != null && !lifeCycleManager.contains(
                    fadsKitLifecycleListener
                )
            ) {
                lifeCycleManager.add(fadsKitLifecycleListener)
            }
        }
    }

    /**
     * Drops every subscriber and lifecycle listener but leaves the property values as they are, so
     * resubscribers are told nothing until the next assignment.
     */
    @Synchronized
    fun clearAll() {
        lifeCycleManager.clear()
        bannerLoadingStateListener.clear()
        bannerEnabledListener.clear()
        interstitialEnabledListener.clear()
        interstitialLoadingsStateListener.clear()
        rewardedEnabledListener.clear()
        rewardedLoadingsStateListener.clear()
        fullAdVisibilityStateListener.clear()
    }

    /*Subscribe listener for banner Enabled State*/
    @Synchronized
    fun subscribeBannerEnabledState(listener: BannerEnabledStateListener) {
        // Duplicate check uses equals; two separately created lambdas count as different
        // listeners, so unsubscribing needs the same instance that was subscribed.
        if (!bannerEnabledListener.contains(listener)) {
            bannerEnabledListener.add(listener)
        }
    }

    /*Subscribe listener for banner Loading State*/
    @Synchronized
    fun subscribeBannerState(listener: BannerLoadingStateListener) {
        if (!bannerLoadingStateListener.contains(listener)) {
            bannerLoadingStateListener.add(listener)
        }
    }

    /*Subscribe listener for full ad visibility state*/
    @Synchronized
    fun subscribeFullAdVisibilityStateListener(listener: FullAdStateVisibility) {
        if (!fullAdVisibilityStateListener.contains(listener)) {
            fullAdVisibilityStateListener.add(listener)
        }
    }

    /*Subscribe listener for interstitial Loading State*/
    @Synchronized
    fun subscribeInterstitialLoadingState(listener: InterstitialLoadingsStateListener) {
        if (!interstitialLoadingsStateListener.contains(listener)) {
            interstitialLoadingsStateListener.add(listener)
        }
    }

    /*Subscribe listener for interstitial Enabled State*/
    @Synchronized
    fun subscribeInterstitialState(listener: InterstitialEnabledStateListener) {
        if (!interstitialEnabledListener.contains(listener)) {
            interstitialEnabledListener.add(listener)
        }
    }

    /*Returns the registered lifecycle listeners*/
    fun subscribeLifeCycleManager(): LinkedBlockingDeque<FadsKitLifecycleListener> {
        // Returns the live deque, not a copy, so a caller that adds or removes entries changes the
        // manager's own set.
        return lifeCycleManager
    }

    /*Subscribe listener for rewarded Loading State*/
    @Synchronized
    fun subscribeRewardedLoadingState(listener: RewardedLoadingsStateListener) {
        if (!rewardedLoadingsStateListener.contains(listener)) {
            rewardedLoadingsStateListener.add(listener)
        }
    }

    /*Subscribe listener for rewarded Enabled State*/
    @Synchronized
    fun subscribeRewardedState(listener: RewardedEnabledStateListener) {
        if (!rewardedEnabledListener.contains(listener)) {
            rewardedEnabledListener.add(listener)
        }
    }

    /**
     * Removing a listener that was never subscribed leaves the list unchanged.
     */
    @Synchronized
    fun unSubscribeBannerEnabledState(listener: BannerEnabledStateListener) {
        bannerEnabledListener.remove(listener)
    }

    @Synchronized
    fun unsubscribeBannerState(listener: BannerLoadingStateListener) {
        bannerLoadingStateListener.remove(listener)
    }

    @Synchronized
    fun unsubscribeInterstitialLoadingState(listener: InterstitialLoadingsStateListener) {
        interstitialLoadingsStateListener.remove(listener)
    }

    @Synchronized
    fun unsubscribeInterstitialState(listener: InterstitialEnabledStateListener) {
        interstitialEnabledListener.remove(listener)
    }

    @Synchronized
    fun unsubscribeRewardedLoadingState(listener: RewardedLoadingsStateListener) {
        rewardedLoadingsStateListener.remove(listener)
    }

    @Synchronized
    fun unsubscribeRewardedState(listener: RewardedEnabledStateListener) {
        rewardedEnabledListener.remove(listener)
    }
}
