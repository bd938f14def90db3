/*
 * Converts a BidMachine BMError into an AdMob AdError that carries a mapped AdMob error code, the
 * BMError message and a fixed domain string.
 */
package app.banner

import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import io.bidmachine.utils.BMError

object BidMachineErrorMapper {

    @JvmStatic
    fun BMError.toAdError(): AdError {
        return AdError(
            toAdMobErrorCode(this),
            getMessage(),
            "com.google.ads.mediation.bidmachine"
        )
    }

    // Maps BidMachine error codes to AdMob error codes
    private fun toAdMobErrorCode(e: BMError): Int {
        val code = e.code
        // Codes 100, 102 and 109 give a network error, 101 and 110 an invalid request, and 103 no
        // fill; any other code gives an internal error.
        return when (code) {
            109 -> AdRequest.ERROR_CODE_NETWORK_ERROR

            110 -> AdRequest.ERROR_CODE_INVALID_REQUEST

            100,
            102 -> AdRequest.ERROR_CODE_NETWORK_ERROR

            101 -> AdRequest.ERROR_CODE_INVALID_REQUEST

            103 -> AdRequest.ERROR_CODE_NO_FILL

            else -> AdRequest.ERROR_CODE_INTERNAL_ERROR
        }
    }
}
