package unnamed

import android.webkit.WebView

/**
 * Exposes one WebView with its listener, reload and destroy controls.
 */
interface WebViewController {
    fun setListener(callback: ConsentCallback)
    fun getWebView(): WebView
    fun reload()
    fun destroy()
}
