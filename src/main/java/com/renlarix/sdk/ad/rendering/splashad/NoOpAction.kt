/*
 * A shared zero-argument callback whose invocation does nothing at all.
 */
package com.renlarix.sdk.ad.rendering.splashad

internal object NoOpAction : () -> Unit {
    override fun invoke() = Unit
}
