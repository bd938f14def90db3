/*
 * Base contract for an ad: its id, load, expiry and availability state, optional price and error,
 * and teardown.
 */
package ads.bidmachine

abstract class AdObject {
    abstract val adId: String
    abstract val isLoaded: Boolean
    abstract val isExpired: Boolean
    abstract val errorMessage: String?
    abstract val isAvailable: Boolean
    abstract val timestamp: Long
    abstract val price: Double?
    abstract fun destroy()
    abstract fun setCompleted(isCompleted: Boolean)
}
