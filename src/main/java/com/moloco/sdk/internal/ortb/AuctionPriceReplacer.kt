package com.moloco.sdk.internal.ortb

import com.moloco.sdk.internal.ortb.model.Bid
import com.moloco.sdk.internal.ortb.model.BidResponse
import com.moloco.sdk.internal.ortb.model.SeatBid

/**
 * The dollar sign and braces are escaped so the macro is matched literally.
 */
private val auctionPricePattern = "\\$\\{AUCTION_PRICE\\}".toRegex()

/**
 * Replaces the `${AUCTION_PRICE}` macro in the `adm` and `nurl` fields of every `Bid`
 * with that `Bid`'s `price` value.
 *
 * @return A new BidResponse with updated `adm` and `nurl` fields where `${AUCTION_PRICE}` is replaced.
 */
fun BidResponse.replacePrices(): BidResponse {
    return BidResponse(
        seatbid = seatbid.map { seatBid ->
            SeatBid(
                bid = seatBid.bid.map { bid ->
                    val price = bid.price
                    val adm = bid.adm.replaceAuctionPrice(price)
                    // A null nurl stays null, while adm is always rewritten.
                    val nurl = bid.nurl?.replaceAuctionPrice(price)
                    Bid(adm, price, nurl, bid.ext)
                }
            )
        }
    )
}

/**
 * Replaces the `${AUCTION_PRICE}` macro in the `String` with the provided price.
 *
 * @param price The price value to replace the macro with; `null` replaces it with an empty string.
 * @return A new `String` with the macro replaced by the price.
 */
fun String.replaceAuctionPrice(price: Float?): String {
    // Every occurrence is replaced; Float.toString gives e.g. "1.5" for 1.5f and "1.0E10" for
    // 1e10f.
    return this.replace(auctionPricePattern, price?.toString() ?: "")
}
