/*
 * Shows a full-screen video player for the URL given in the intent, and reports when the ad goes
 * to the background and comes back. onCreate sets a fragment factory built from that URL before
 * super.onCreate, so the fragment manager can build the player fragment with the URL. It then adds
 * the player fragment once, under its class-name tag. onPause and onResume find the progress
 * tracker through ControllerStore on the main scope and set BACKGROUNDED or INPROGRESS.
 */
package com.draratix.android.sdk.videoplayer

import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import com.draratix.android.R
import com.draratix.android.sdk.analytics.AdProgressState
import com.draratix.android.sdk.utility.DraraTixLog
import internal.ads.sdk.core.controller.ControllerStore
import internal.ads.sdk.core.controller.ViewControllerHolder
import internal.ads.sdk.core.video.VideoPlayerFragment
import internal.ads.sdk.core.video.VideoPlayerFragmentFactory
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import shared.ads.sdk.core.progress.ProgressTracker

class DraraTixVideoPlayerActivity : FragmentActivity(), CoroutineScope {
    /**
     * Tracker updates from launch run on the main dispatcher through this scope.
     */
    val coroutineScope = MainScope()
    override val coroutineContext: CoroutineContext
        get() = coroutineScope.coroutineContext

    /**
     * True only until the first onResume, which clears it.
     */
    var firstResume = true

    override fun onCreate(savedInstanceState: Bundle?) {
        val videoUrl = intent.getStringExtra("com.draratix.android.VIDEO_URL")
        // With no URL there is nothing to play, but super.onCreate must still run before finish,
        // or Android throws for a missing super call.
        if (videoUrl == null) {
            DraraTixLog.d("URL argument was not passed to DraraTixVideoPlayerActivity")
            super.onCreate(savedInstanceState)
            finish()
            return
        } else {
            supportFragmentManager.fragmentFactory = VideoPlayerFragmentFactory(videoUrl)
        }

        super.onCreate(savedInstanceState)

        // A recreated instance is finished and not restored.
        if (savedInstanceState != null) {
            finish()
        }

        setContentView(R.layout.draratix_video_layout)

        // The tag lookup stops a second player fragment being added when one is already attached.
        if (supportFragmentManager.findFragmentByTag(VideoPlayerFragment::class.java.simpleName) as VideoPlayerFragment? == null) {
            // Building through the factory gives the fragment the video URL.
            val videoPlayerFragment = supportFragmentManager.fragmentFactory.instantiate(
                VideoPlayerFragment::class.java.classLoader!!,
                VideoPlayerFragment::class.java.name
            )

            supportFragmentManager.beginTransaction()
                .add(
                    R.id.draratix_video_player_parent,
                    videoPlayerFragment,
                    VideoPlayerFragment::class.java.simpleName
                )
                .commit()

            videoPlayerFragment as VideoPlayerFragment
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        // No background state is reported while the activity is finishing.
        if (isFinishing) {
            return
        }
        launch {
            val registry = ControllerStore.registry
            if (registry != null) {
                // The registry must be a ViewControllerHolder; a null view controller or tracker
                // leaves the state unchanged.
                val tracker = (registry as ViewControllerHolder).viewController?.progressSource()
                if (tracker != null) {
                    (tracker as ProgressTracker).updateState(AdProgressState.BACKGROUNDED)
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // The first resume follows onCreate and is not reported
        if (firstResume) {
            firstResume = false
            return
        }
        launch {
            val registry = ControllerStore.registry
            if (registry != null) {
                val tracker = (registry as ViewControllerHolder).viewController?.progressSource()
                if (tracker != null) {
                    (tracker as ProgressTracker).updateState(AdProgressState.INPROGRESS)
                }
            }
        }
    }
}
