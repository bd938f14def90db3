/*
 * Posts a delayed task and cancels whatever is still pending.
 */
package app.expiration

interface TaskExecutor {
    fun postDelayed(function: Function0<Unit>, delay: Long)

    fun cancel()
}
