package net.quavotia

import app.net.NetErrors
import io.ktor.utils.io.ByteChannel
import net.request.HttpRequest
import net.util.unwrap
import java.net.SocketTimeoutException

/**
 * Close causes are unwrapped before the check, so nested socket timeouts still map to timeouts.
 * Other causes pass through unchanged.
 */
internal object RequestChannelFactory {
    /**
     * Creates a byte channel that maps socket timeouts to request timeout errors.
     */
    @JvmStatic
    fun createRequestChannel(
        request: HttpRequest,
    ): ByteChannel =
        ByteChannel { cause ->
            if (cause?.unwrap() is SocketTimeoutException) NetErrors.toTimeout(request, cause) else cause
        }
}
