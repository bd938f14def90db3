/*
 * Two-case outcome type; Nothing in the unused slot lets either case fit any Result.
 */
package unnamed

sealed class Result<out T : Any, out U : Any> {
    data class Success<out T : Any>(val data: T) : Result<T, Nothing>()
    data class Error<out U : Any>(val rawResponse: U) : Result<Nothing, U>()
}
