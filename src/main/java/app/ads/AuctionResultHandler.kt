/*
 * Passes the mediation ad straight to the success callback, ignoring the auction result and the
 * failure callback.
 */
package app.ads

import app.mediation.AuctionResultListener
import io.bidmachine.models.AuctionResult

class AuctionResultHandler : AuctionResultListener {
    override fun onAuctionResult(mediationAd: Any, result: AuctionResult?, onSuccess: (Any) -> Unit, onFailure: ((Any) -> Unit)?) {
        onSuccess.invoke(mediationAd)
    }
}
