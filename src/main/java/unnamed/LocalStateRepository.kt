/*
 * Keeps the dialog HTML, its base URL, A/B test info, user ID and form URL in memory only, so they
 * are lost with the instance. Consent status is read from and written to the ConsentDataStore.
 */
package unnamed

class LocalStateRepository(
    private val internalKeyStorageRepository: ConsentDataStore
) : StateLocalDataSource {
    private var dialogContent: String? = null
    private var baseUrl: String? = null
    override var abTestInfo: AbTestInfo? = null
    override var userId: String? = null
    override var consentFormUrl: String? = null

    override fun consentStatus(): Int = internalKeyStorageRepository.consentStatus()

    override fun setConsentStatus(status: Int) = internalKeyStorageRepository.setConsentStatus(status)

    /**
     * userId, consentFormUrl and the stored consent status are left as they are. Only the three
     * fields tied to a single dialog load are reset.
     */
    override fun clearState() {
        dialogContent = null
        baseUrl = null
        abTestInfo = null
    }

    override fun setDialogContent(content: String?) {
        dialogContent = content
    }

    override fun getDialogContent(): String? = dialogContent

    override fun setBaseUrl(url: String?) {
        baseUrl = url
    }

    override fun getBaseUrl(): String? = baseUrl
}
