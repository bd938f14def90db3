/*
 * Maps integer precision codes 0 to 3 to their labels, with 4 reserved as the timeout code. Any
 * other code gives an empty string.
 */
package com.lanbezo.admobmediation

class FAdsTimeoutCodes private constructor() {
    companion object {
        /**
         * Public so callers can compare codes against the timeout case without repeating the
         * number.
         */
        const val TIMEOUT_CODE = 4

        // Maps a numeric precision/timeout code to its label
        fun labelOf(code: Int): String = when (code) {
            0 -> "unknown"
            1 -> "estimated"
            2 -> "publisher_provided"
            3 -> "precise"
            TIMEOUT_CODE -> "timeout"
            else -> ""
        }
    }
}
