/*
 * Adapts a DecData to VastRenderer. The constructor reads the media, companion, ad-parameter and
 * click-through values once, and builds a companion tracker and a player adapter that share one
 * main-dispatcher coroutine scope. Playback calls go to the player adapter and reset goes to the
 * companion tracker. Display, click and button callbacks go to a UserEventHandler, and display
 * start and click-through also emit RenderEvents on a shared flow. destroy() cancels the shared
 * scope and then destroys the adapter, while dispose() touches only the user event handler.
 */
package com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.dec

import android.content.Context
import com.moloco.sdk.internal.scheduling.Dispatchers
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.DecData
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.ExternalLinkHandler
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.PlayerAdapterFactory
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.PlayerState
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.RenderOptions
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.CompanionStates.CompanionState
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.companion.CompanionTrackerFactory
import com.moloco.sdk.xenoss.sdkdevkit.android.core.services.UserEventBuilderService
import com.moloco.sdk.xenoss.sdkdevkit.android.core.services.UserEventBuilderService.Models.ButtonInfo
import com.moloco.sdk.xenoss.sdkdevkit.android.core.services.UserEventBuilderService.Models.ButtonInfo.ButtonKind
import com.moloco.sdk.xenoss.sdkdevkit.android.core.services.UserEventBuilderService.Models.PointDp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

internal class DECControllerImpl(
    private val dec: DecData,
    renderOptions: RenderOptions?,
    companionTrackingTimeoutMs: Int,
    context: Context,
    customUserEventBuilderService: UserEventBuilderService,
    private val externalLinkHandler: ExternalLinkHandler,
) : VastRenderer {
    /**
     * This scope is shared by the companion tracker, the player adapter and event emission, so
     * cancelling it in destroy() ends the work launched in it.
     */
    private val scope = CoroutineScope(Dispatchers.getInstance().main)
    private val companionTracker = CompanionTrackerFactory.create(companionTrackingTimeoutMs, scope)
    /**
     * The tracker lists from dec.importHandler(), dec.eventSender() and dec.adManager() are copied
     * with toList once, at construction.
     */
    private val userEventHandler = UserEventHandler(
        customUserEventBuilderService = customUserEventBuilderService,
        impressionTrackers = dec.importHandler().toList(),
        clickTrackers = dec.eventSender().toList(),
        closeTrackers = dec.adManager().toList(),
    )
    /**
     * With default settings this flow has no replay and no buffer. An emit with no collector is
     * dropped, and with collectors it suspends until they take the event.
     */
    private val eventFlow = MutableSharedFlow<RenderEvent>()
    /**
     * Read-only view, so only onEvent can emit.
     */
    private val eventsFlow: SharedFlow<RenderEvent> = eventFlow
    /**
     * Fixed at construction, whereas onClickThrough reads dec.gameEvents() again at click time.
     */
    private val hasClickThrough = dec.gameEvents() != null
    private val mediaUrl = dec.bannerListener()
    private val companionUrl = dec.premiumSet()
    private val adParameters = dec.game2()

    /**
     * When renderOptions is null, all four option values are null, and resumePlayback and
     * playerAdapterListener are always null.
     */
    private val playerAdapter = PlayerAdapterFactory.create(
        wrappers = renderOptions?.importHandler(),
        linearEventTrackers = renderOptions?.eventSender(),
        skipOffset = renderOptions?.premiumSet(),
        fallbackDuration = renderOptions?.gameRef(),
        scope = scope,
        context = context,
        customUserEventBuilderService = customUserEventBuilderService,
        externalLinkHandler = externalLinkHandler,
        resumePlayback = null,
        playerAdapterListener = null,
    )

    override val isClickThroughEnabled: Boolean get() = hasClickThrough
    override val playerState: StateFlow<PlayerState> get() = playerAdapter.playerState
    override val events: SharedFlow<RenderEvent> get() = eventsFlow
    override val companionState: StateFlow<CompanionState> get() = companionTracker.states

    override fun getMediaUrl(): String? = mediaUrl

    override fun getCompanionUrl(): String? = companionUrl

    override fun getAdParameters(): String? = adParameters

    override fun startPlayback() {
        playerAdapter.start()
    }

    override fun pausePlayback() {
        playerAdapter.pause()
    }

    /**
     * Only companion state is reset; the player adapter is left untouched.
     */
    override fun reset() {
        companionTracker.reset()
    }

    /**
     * The handler is told first, then DisplayStarted is emitted asynchronously on the main scope.
     */
    override fun onDisplayStarted() {
        userEventHandler.onDisplayStarted()
        onEvent(RenderEvent.DisplayStarted)
    }

    /**
     * With a null click URL nothing happens: no position is recorded, no link opens and no event
     * is emitted. Otherwise the position is recorded before the link is opened.
     */
    override fun onClickThrough(position: PointDp) {
        val clickUrl = dec.gameEvents()
        if (clickUrl != null) {
            userEventHandler.recordClickPosition(position)
            externalLinkHandler.open(clickUrl)
            onEvent(RenderEvent.ClickThrough)
        }
    }

    override fun onButtonClicked(button: ButtonInfo) {
        userEventHandler.onButtonClicked(button)
    }

    override fun onButtonTypeChanged(buttonType: ButtonKind) {
        userEventHandler.onButtonTypeChanged(buttonType)
    }

    override fun dispose() {
        userEventHandler.dispose()
    }

    /**
     * Once the scope is cancelled, later onEvent launches do not run, so no events follow
     * destroy().
     */
    override fun destroy() {
        scope.cancel()
        playerAdapter.destroy()
    }

    /**
     * Launched rather than awaited, so callers never suspend while collectors are slow.
     */
    private fun onEvent(event: RenderEvent) = scope.launch {
        eventFlow.emit(event)
    }
}
