/*
 * Log prefix defined for the custom init-timeout use case.
 */
package com.lanbezo.admobmediation.usecases

internal object FAdsCustomTimeoutInitConstants {
    const val timeoutLogTag = "[FAdsCustomTimeoutInitUseCase]"
}
