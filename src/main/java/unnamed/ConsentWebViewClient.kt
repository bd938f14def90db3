/*
 * Owns the WebView that shows the consent dialog and acts as its WebViewClient, turning page
 * navigations to consent-scheme URIs into calls on the registered ConsentEventListener. reload
 * renders the HTML stored in the view model's local repository against the stored base URL, and
 * page actions can replace that base URL for later loads. Load errors and missing content go out
 * through onRedirect. A renderer killed by the system is rebuilt and reloaded from the same stored
 * content. setListener should run before reload, because every event before then is dropped by the
 * null-safe calls.
 */
package unnamed

import android.annotation.SuppressLint
import android.app.Activity
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.webkit.RenderProcessGoneDetail
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.annotation.RequiresApi
import com.dalmelio.xcmp.data.common.remote.dto.FormError

internal class ConsentWebViewClient(
    private val activity: Activity,
    private val stateViewModel: ConsentViewModel,
    private val urlSchemeActionUseCase: UriArgsParser,
) : WebViewClient(), WebViewController {

    /**
     * Stays uninitialized if WebView construction fails in createWebView, and reload detects that
     * case through UninitializedPropertyAccessException.
     */
    private lateinit var webView: WebView
    private var callback: ConsentEventListener? = null

    init {
        // The WebView is built eagerly in the constructor, so the client has to be created on the
        // UI thread, where Android requires WebViews to be created.
        createWebView()
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun createWebView() {
        // Failures here, such as no WebView provider being installed, are swallowed, and webView
        // is then left unset.
        runCatching {
            webView = WebView(activity)
            // Registering this object as the client routes navigation, page and error callbacks
            // back into the overrides below.
            webView.webViewClient = this
            webView.settings.useWideViewPort = true
            webView.settings.javaScriptEnabled = true
            webView.settings.textZoom = 100
            // Lets whatever is behind the WebView show through the areas that the page does not
            // paint.
            webView.setBackgroundColor(Color.TRANSPARENT)
        }
    }

    override fun getWebView(): WebView = webView

    override fun reload() {
        try {
            // Content is read fresh on each call, so the last value passed to setDialogContent is
            // what gets rendered, against whatever base URL the page last set.
            val data = stateViewModel.stateLocalRepository.getDialogContent()
            if (data != null) {
                val baseUrl = stateViewModel.stateLocalRepository.getBaseUrl()
                // loadDataWithBaseURL accepts a null base URL, and relative links then resolve
                // against about:blank.
                webView.loadDataWithBaseURL(baseUrl, data, "text/html", "UTF-8", null)
            } else {
                callback?.onRedirect("Dialog content is empty")
            }
        } catch (e: UninitializedPropertyAccessException) {
            // The WebView could not be created
            callback?.onRedirect("No WebView installed")
        }
    }

    override fun destroy() {
        webView.destroy()
    }

    override fun setListener(callback: ConsentEventListener) {
        this.callback = callback
    }

    @RequiresApi(Build.VERSION_CODES.N)
    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
        // Both overloads lead into handleConsentUri. The system calls this one on API 24 and later
        // and the String variant on older versions.
        return handleConsentUri(request?.url)
    }

    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
        val uri = Uri.parse(url)
        return handleConsentUri(uri)
    }

    /**
     * Returns true for every consent-scheme URI, with or without a known action, so the WebView
     * never navigates to it. Any other scheme returns false, and so does an exception during
     * handling, which lets the WebView load the URL itself. Example: a consent URI with
     * action=browser passes its parsed status to onStatus and returns true, while an https URI
     * returns false untouched.
     */
    fun handleConsentUri(uri: Uri?): Boolean {
        try {
            if (uri != null && uri.scheme == "consent") {
                val action = uri.getQueryParameter("action")

                if (action != null) {
                    // An unknown action value has no effect but still counts as handled.
                    when (action) {
                        "write" -> {
                            // parseArgs yields a map. Its entries go to storeTypedValues and then
                            // the same key set goes to removeKeys, in that order.
                            val args = urlSchemeActionUseCase.parseArgs(uri)
                            Logger2.log("Action [write]: $args", null)
                            callback?.storeTypedValues(args)
                            callback?.removeKeys(args.keys)
                        }

                        "internal-write" -> {
                            val args = urlSchemeActionUseCase.parseArgs(uri)
                            Logger2.log("Action [internal-write]: $args", null)
                            callback?.storeValues(args)
                            callback?.storeKeys(args.keys)
                        }

                        "browser" -> {
                            // getArgsParam can return null, and the value is handed to onStatus as
                            // it is.
                            val status = urlSchemeActionUseCase.getArgsParam(uri)
                            Logger2.log("Action [browser]: $status", null)
                            callback?.onStatus(status)
                        }

                        "update-baseurl" -> {
                            val url = urlSchemeActionUseCase.getArgsParam(uri)
                            Logger2.log("Action [update-baseurl]: $url", null)

                            // The new base URL applies only on the next reload. The current page
                            // is not reloaded here.
                            if (url != null) {
                                stateViewModel.stateLocalRepository.setBaseUrl(url)
                            }
                        }

                        "complete" -> {
                            Logger2.log("Action [complete]", null)

                            callback?.onError(null)
                        }

                        "error" -> {
                            val description = urlSchemeActionUseCase.getArgsParam(uri)
                            Logger2.log("Action [error]: $description", null)

                            // An error action without a description is ignored. An error action
                            // with one is reported both as a redirect message and as a FormError
                            // with code 1.
                            if (description != null) {
                                callback?.onRedirect(description)
                                callback?.onError(
                                    FormError(1, description)
                                )
                            }
                        }
                    }
                }
                return true
            }
        } catch (t: Throwable) {
            Logger2.log("WebView client shouldOverrideUrlLoading, error: ${t.message}", null)
            callback?.onError(
                FormError(
                    1,
                    t.message.toString()
                )
            )
        }
        return false
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        Logger2.log("onPageFinished, url: $url. [TEMP LOG]", null)
        callback?.onDismiss()
    }

    @RequiresApi(Build.VERSION_CODES.M)
    override fun onReceivedError(
        view: WebView?,
        request: WebResourceRequest?,
        error: WebResourceError?
    ) {
        // On API 23 and later this fires for failed subresource requests as well as for the main
        // page, so a single missing resource also triggers onRedirect.
        callback?.onRedirect("url: ${request?.url}, description: ${error?.description}")
    }

    @Suppress("DEPRECATION")
    override fun onReceivedError(
        view: WebView?,
        errorCode: Int,
        description: String?,
        failingUrl: String?
    ) {
        // Callback used before API 23. It reports failures in the same url/description message
        // format.
        callback?.onRedirect(
            "url: $failingUrl, description: $description"
        )
    }

    /**
     * Only a system kill of this client's own WebView renderer on API 26+ is handled, by
     * rebuilding and reloading from stored content. Returning false lets the system end the app
     * process.
     */
    override fun onRenderProcessGone(view: WebView?, detail: RenderProcessGoneDetail?): Boolean {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (view == webView && detail != null && !detail.didCrash()) {
                Logger2.log("System killed the WebView rendering process to reclaim memory. Recreating..", null)
                // The dead WebView is destroyed before a replacement is built. reload then renders
                // the stored dialog content into the new instance and uses the stored base URL.
                webView.destroy()
                createWebView()
                reload()
                return true
            }
        }

        return false
    }
}
