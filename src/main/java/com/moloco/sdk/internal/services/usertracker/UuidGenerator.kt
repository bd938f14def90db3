package com.moloco.sdk.internal.services.usertracker

/**
 * FailToShowUseCase that generates random UUID strings.
 */
internal class UuidGenerator : FailToShowUseCase {
    /**
     * Each call returns a new random 36-character UUID string.
     */
    override fun generate(): String = java.util.UUID.randomUUID().toString()
}
