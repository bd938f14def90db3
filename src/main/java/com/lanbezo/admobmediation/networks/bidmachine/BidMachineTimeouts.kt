/*
 * Fallback wait, in milliseconds, before BidMachine initialization counts as finished.
 */
package com.lanbezo.admobmediation.networks.bidmachine

object BidMachineTimeouts {

    const val TIMEOUT_MS = 5_000L
}
