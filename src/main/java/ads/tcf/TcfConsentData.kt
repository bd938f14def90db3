/*
 * Plain value holding an integer consent status, a type string, an error flag with an optional
 * code and message, and an optional user id that defaults to null.
 */
package ads.tcf

data class TcfConsentData(val consentStatus: Int,
                          val tcfType: String,
                          val isError: Boolean,
                          val errorCode: String?,
                          val errorMessage: String?,
                          val cmpUserId: String? = null) {
    override fun toString(): String {
        return "FAdsTCFConsentData(consentStatus=$consentStatus, tcfType=$tcfType, isError=$isError, errorCode=$errorCode, errorMessage=$errorMessage, cmpUserId=$cmpUserId)"
    }
}
