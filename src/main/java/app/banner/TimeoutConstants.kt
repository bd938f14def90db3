package app.banner

import com.lanbezo.applovinmax.scaleToMillis

/**
 * Each value is computed once, on first access, by scaling 5.0 and 60.0 by 1000.
 */
val shortTimeoutMs: Long by lazy { 5.0.scaleToMillis(1000) }
val longTimeoutMs: Long by lazy { 60.0.scaleToMillis(1000) }
