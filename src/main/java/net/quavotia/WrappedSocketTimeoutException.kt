/*
 * Socket timeout type whose cause is the throwable passed at construction.
 */
package net.quavotia

import java.net.SocketTimeoutException

internal class WrappedSocketTimeoutException(
    message: String,
    override val cause: Throwable?,
) : SocketTimeoutException(message)
