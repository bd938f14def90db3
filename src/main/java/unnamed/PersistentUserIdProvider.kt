/*
 * Returns a stable user ID kept in the consent preferences under userID. When none is saved, it
 * generates a random UUID and saves it.
 */
package unnamed

import java.util.UUID

class PersistentUserIdProvider(
    private val privateSharedPref: ConsentPreferences,
) : UserIdProvider {

    override fun invoke(): String {
        var id = getSavedUserId()

        if (id.isEmpty()) {
            id = UUID.randomUUID().toString()
            privateSharedPref.putValue("userID", id)
        }

        return id
    }

    override fun getSavedUserId(): String {
        return privateSharedPref.getValue("userID", String::class.java) ?: ""
    }
}
