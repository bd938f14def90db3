/*
 * Delivers a result's own drawable unchanged to the target's success or error callback, with no
 * transition. The nested factory makes one dispatcher per target and result pair.
 */
package image.result

import results.ErrorResult
import results.ImageResult
import results.SuccessResult

class ResultDispatcher(
    private val target: ImageTarget,
    private val result: ImageResult
) : ResultHandler {

    override fun dispatch() {
        when (result) {
            is SuccessResult -> target.onSuccess(result.drawable)
            is ErrorResult -> target.onError(result.drawable)
        }
    }

    class ResultDispatcherFactory : ResultHandler.ResultHandlerFactory {

        override fun create(
            target: ImageTarget,
            result: ImageResult
        ): ResultHandler {
            return ResultDispatcher(target, result)
        }

        /**
         * The factory holds no state, so all instances are equal, and the class-based hash matches
         * that.
         */
        override fun equals(other: Any?) = other is ResultDispatcherFactory

        override fun hashCode() = javaClass.hashCode()
    }
}
