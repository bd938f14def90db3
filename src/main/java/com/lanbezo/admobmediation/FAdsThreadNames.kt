/*
 * Holds the same prefix that FAdsThreadFactory writes into each thread name.
 */
package com.lanbezo.admobmediation

object FAdsThreadNames {
    private const val threadNamePrefix = "fads_thread_"
}
