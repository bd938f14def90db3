/*
 * Calling the provider as a function returns a user ID, and getSavedUserId returns the one already
 * stored.
 */
package unnamed

public interface UserIdProvider {
    public operator fun invoke(): String

    public fun getSavedUserId(): String
}
