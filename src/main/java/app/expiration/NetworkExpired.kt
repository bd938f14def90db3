/*
 * Pairs an ad network name with its expiry delay in milliseconds.
 */
package app.expiration

data class NetworkExpired(
    val network: String,
    val expiredInMs: Long,
)
