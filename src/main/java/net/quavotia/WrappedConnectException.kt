/*
 * Connect failure type whose cause is the throwable passed at construction.
 */
package net.quavotia

import java.net.ConnectException

internal class WrappedConnectException(
    message: String,
    override val cause: Throwable?,
) : ConnectException(message)
