/*
 * Supplies a persistent user ID. The first call stores a random UUID followed by the current
 * thread's hash code through FAdsConfigUtils, and later calls return that stored string.
 */
package com.lanbezo.applovinmax

import android.app.Activity
import java.util.UUID

/**
 * Default UUID provider that persists a generated UUID under "key_uuid".
 * */
object DefaultUuidProvider : UuidProvider {

    override fun provideUuid(activity: Activity): String {
        // Built on every call, though it is discarded when a stored ID already exists.
        val generatedUuid = "${UUID.randomUUID()}${Thread.currentThread().hashCode()}"
        val storedUuid = readStoredUuid(activity)

        return if (storedUuid.isEmpty()) {
            storeUuid(activity = activity, uuid = generatedUuid)
            generatedUuid
        } else {
            storedUuid
        }
    }

    private fun readStoredUuid(activity: Activity): String {
        return FAdsConfigUtils.readString(activity, "key_uuid")
    }

    private fun storeUuid(activity: Activity, uuid: String) {
        FAdsConfigUtils.storeString(activity, "key_uuid", uuid)
    }
}
