package image.result

import coil.drawable.CrossfadeDrawable
import results.ErrorResult
import results.ImageResult
import results.SuccessResult

class CrossfadeResult : ResultHandler {

    val durationMillis: Int = 0

    val preferExactIntrinsicSize = false

    private lateinit var target: ImageTarget

    private lateinit var result: ImageResult

    override fun dispatch() {
        // Copied to a local because a lateinit var cannot be smart cast in the when below.
        val result = this.result
        val drawable = CrossfadeDrawable(
            start = target.drawable,
            end = result.drawable,
            scale = result.request.scale,
            durationMillis = durationMillis,
            // Successful results whose placeholder was cached skip fading in the start drawable
            fadeStart = result !is SuccessResult || !result.isPlaceholderCached,
            preferExactIntrinsicSize = preferExactIntrinsicSize
        )
        // Both paths get the same crossfade, starting from the target's current drawable; other
        // result types are dropped.
        when (result) {
            is SuccessResult -> target.onSuccess(drawable)
            is ErrorResult -> target.onError(drawable)
        }
    }
}
