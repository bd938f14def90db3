/*
 * Flag holder built only through Builder. A bidding flag left unset builds as false, which encodes
 * as "0".
 */
package ads.reporting

class FlagsParams private constructor(
    val isBidding: Boolean
) {
    data class Builder(
        private var isBidding: Boolean? = null
    ) {

        fun setBidding(isBidding: Boolean): Builder {
            this.isBidding = isBidding
            return this
        }

        fun build(): FlagsParams {
            return FlagsParams(
                isBidding ?: false
            )
        }
    }
}
