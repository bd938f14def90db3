/*
 * Contract for initializing with a provider name, optional ssk and settings, then running a
 * callback.
 */
package app.consent4

import com.lanbezo.applovinmax.cmp.FAdsApplovinMaxSettings

interface ConsentInitializer {
    fun initialize(
        provider: String,
        ssk: String?,
        settings: FAdsApplovinMaxSettings?,
        function: () -> Unit
    )
}
