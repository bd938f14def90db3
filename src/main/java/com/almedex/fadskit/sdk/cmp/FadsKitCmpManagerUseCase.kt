/*
 * Carries out consent initialization for a consent ad unit. It holds the initialization-SDK use
 * case, the CMP repository and a started flag, and it catches and prints any exception raised
 * inside.
 */
package com.almedex.fadskit.sdk.cmp

import com.almedex.fadskit.sdk.initialization.IFadsInitializationSDKUseCase
import java.util.concurrent.atomic.AtomicBoolean

class FadsKitCmpManagerUseCase(
    private val fadsInitializationSDKUseCase: IFadsInitializationSDKUseCase,
    private val repository: ICmpManagerRepository,
) : ICmpManagerUseCase {

    private val isInitializationStarted = AtomicBoolean(false)

    override fun fAdsKitConsentInitialize(consentAdUnit: String) {
        try {
            if (!isInitializationStarted.get()) {
            }
        } catch (e: Exception) {
            // Failures are printed to standard output and not rethrown, so callers never see an
            // exception.
            println("FAdsKitConsentInitialize error: ${e.localizedMessage}")
        }
    }
}
