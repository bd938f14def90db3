package com.almedex.fadskit.sdk.network

/**
 * Результат выполнения сетевого запроса.
 *
 * [T] - может быть любой тип, в зависимости от запроса.
 */
sealed class Result<out T> {
    /**
     * Success requires non-null data. Error may carry an optional payload, while ErrorMessage has
     * none.
     */
    data class Success<out T : Any>(val data: T) : Result<T>()
    data class Error<out T>(val exception: String, val data: T?) : Result<T>()
    data class ErrorMessage(val exception: String) : Result<Nothing>()
}
