/*
 * Contract for loading a consent form into a WebViewController, then showing or cancelling it.
 */
package unnamed

interface ConsentFormController {
    fun show()
    fun cancel()
    fun loadConsentForm(
        webView: WebViewController,
        onLoaded: () -> Unit,
        onFailed: () -> Unit
    )
}
