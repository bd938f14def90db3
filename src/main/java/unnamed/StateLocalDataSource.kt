/*
 * Contract for stored consent state: user id, status, A/B info, form URL, dialog content and base
 * URL, plus clearState.
 */
package unnamed

interface StateLocalDataSource {

    fun clearState()

    var userId: String?

    /**
     * Returns the current consent status
     */
    fun consentStatus(): Int

    fun setConsentStatus(status: Int)

    var abTestInfo: AbTestInfo?

    var consentFormUrl: String?

    fun setDialogContent(content: String?)

    fun getDialogContent(): String?

    fun setBaseUrl(url: String?)

    fun getBaseUrl(): String?
}
