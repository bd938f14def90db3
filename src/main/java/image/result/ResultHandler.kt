package image.result

import androidx.annotation.MainThread
import results.ImageResult

interface ResultHandler {
    /**
     * Runs on the main thread; implementations pass drawables straight to the target.
     */
    @MainThread
    fun dispatch()


    interface ResultHandlerFactory {
        /**
         * Return a new [ResultHandler] instance that handles the given [result].
         */
        fun create(target: ImageTarget, result: ImageResult): ResultHandler

        companion object {
            /** A factory that simply dispatches the result to the target. */
            @JvmField
            val DIRECT: ResultHandlerFactory = ResultDispatcher.ResultDispatcherFactory()
        }
    }
}
