/*
 * Turns an image result into a CrossfadeDrawable from the target's current drawable to the
 * result's drawable. It then delivers that drawable through the target's success or error
 * callback. Duration and intrinsic-size preference are fixed values.
 */
package image.result

import coil.drawable.CrossfadeDrawable
import results.ErrorResult
import results.ImageResult
import results.SuccessResult

class CrossfadeResult(
    private val target: ImageTarget,
    private val result: ImageResult
) : ResultHandler {

    val durationMillis: Int = 0

    val preferExactIntrinsicSize = false

    override fun dispatch() {
        val drawable = CrossfadeDrawable(
            start = target.drawable,
            end = result.drawable,
            scale = result.request.scale,
            durationMillis = durationMillis,
            // Successful results whose placeholder was cached skip fading in the start drawable
            fadeStart = result !is SuccessResult || !result.isPlaceholderCached,
            preferExactIntrinsicSize = preferExactIntrinsicSize
        )
        // A result that is neither a success nor an error reaches no callback.
        when (result) {
            is SuccessResult -> target.onSuccess(drawable)
            is ErrorResult -> target.onError(drawable)
        }
    }
}
