/*
 * Gives out one id per app install. The first call builds a random UUID with the current thread's
 * hash code appended and saves it through FAdsUtils under UUID_KEY. Later calls return the saved
 * string instead, so every call after the first returns the same id.
 */
package com.lanbezo.admobmediation

import android.app.Activity
import java.util.UUID

object StoredUuidProvider : UuidProvider {
    private const val UUID_KEY: String = "key_uuid"
    
    private fun readStoredUuid(activity: Activity): String =
        FAdsUtils.readString(activity, UUID_KEY)
    
    override fun getUuid(activity: Activity): String {
        // Built on every call, but returned only when the stored value is empty; in that case it
        // is also written back.
        var uuid = "${UUID.randomUUID()}${Thread.currentThread().hashCode()}"
        
        readStoredUuid(activity).also {
            if (it.isEmpty()) {
                storeUuid(activity, uuid)
            } else {
                uuid = it
            }
        }
        
        return uuid
    }
    
    private fun storeUuid(activity: Activity, s: String) {
        FAdsUtils.writeString(activity, UUID_KEY, s)
    }
}
