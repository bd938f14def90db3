/*
 * Keys that locate BidMachine settings inside the per-format bidder maps.
 */
package com.lanbezo.admobmediation.networks.bidmachine

object BidMachineKeys {

    const val NETWORK_NAME = "bidmachine"

    const val SELLER_ID_KEY = "sellerId"

    const val IS_TEST_KEY = "isTest"
}
