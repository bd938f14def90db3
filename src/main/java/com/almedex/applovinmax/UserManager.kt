package com.almedex.applovinmax

import android.app.Activity
import java.util.UUID

object UserManager : UserManagerAPI {

    private const val KEY_USER_UUID = "key_uuid"

    private fun getUdgidFromStorage(activity: Activity): String {
        return FAdsUtils.readString(activity, KEY_USER_UUID)
    }

    private fun saveUdgidInStorage(activity: Activity, udgid: String) {
        FAdsUtils.storeString(activity, KEY_USER_UUID, udgid)
    }

    /**
     * Generates UDGID for user if was not generated before
     *
     * @param activity Required to read/save udgid in storage
     * @return Returns user UDGID
     */
    override fun getUdgid(activity: Activity): String {
        // A random UUID with the calling thread's hash code appended, such as the UUID text
        // followed by a few digits.
        var udgid = UUID.randomUUID().toString() + Thread.currentThread().hashCode()
        val existedUdgidInStorage = getUdgidFromStorage(activity)
        // The stored value wins. The new id is persisted only when storage returns empty, so
        // repeated calls return the same id.
        if (existedUdgidInStorage.isEmpty()) {
            saveUdgidInStorage(activity, udgid)
        } else {
            udgid = existedUdgidInStorage
        }
        return udgid
    }
}
