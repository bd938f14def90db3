/*
 * String codes for a granted, not granted or unknown status.
 */
package com.lanbezo.admobmediation

object FAdsStatus {
     const val statusGranted: String = "granted"
     const val statusNotGranted: String = "notGranted"
     const val statusUnknown: String = "unknown"
}
