/*
 * Exposes two millisecond timeouts, each computed by scaleToMillis on first read and then cached.
 */
package app.banner

import com.lanbezo.applovinmax.TimeConversions.scaleToMillis

object TimeoutConstants {
    val shortTimeoutMs: Long by lazy { scaleToMillis(5.0, 1000) }
    val longTimeoutMs: Long by lazy { scaleToMillis(60.0, 1000) }
}
