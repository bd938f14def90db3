/*
 * Builds a registration consent request from a command, status text and optional A/B test.
 */
package unnamed

interface ConsentRequestFactory {
    fun createRequest(
        command: String,
        consentStatus: String,
        abTestInfo: AbTestInfo?
    ): RegistrationConsentRequest
}
