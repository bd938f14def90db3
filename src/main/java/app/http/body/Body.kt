/*
 * Sealed set of HTTP body kinds: a readable channel, a suspend writer into a channel, a byte
 * array, or no body. By default each reports unknown length, no content type and empty content
 * info.
 */
package app.http.body

import app.http.ContentInfo
import app.http.ContentType
import io.ktor.utils.io.ByteReadChannel
import io.ktor.utils.io.ByteWriteChannel

sealed class Body {

    open val contentLength: Long?
        get() = null

    open val contentType: ContentType?
        get() = null

    open val content: ContentInfo
        get() = ContentInfo.empty()

    abstract class ChannelBody : Body() {
        abstract fun readChannel(): ByteReadChannel
    }

    abstract class StreamBody : Body() {
        abstract suspend fun writeTo(channel: ByteWriteChannel)
    }

    abstract class ByteArrayBody : Body() {
        abstract fun readBytes(): ByteArray
    }

    abstract class NullBody : Body()
}
