/*
 * Carries one bid's key-value data plus optional Facebook and Amazon responses; isBidWin defaults
 * to false and can be set atomically across threads.
 */
package com.almedex.fadskit.sdk.models

import com.amazon.device.ads.DTBAdResponse
import com.facebook.biddingkit.gen.BidWithNotification
import java.util.HashMap
import java.util.concurrent.atomic.AtomicBoolean

data class BiddingDataModel(
    val biddingValues: HashMap<String, String>,
    val bidWithNotification: BidWithNotification?,
    val dtbAdResponse: DTBAdResponse?,
    val isBidWin: AtomicBoolean = AtomicBoolean(false)
)
