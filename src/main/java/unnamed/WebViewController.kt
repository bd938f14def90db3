/*
 * Controls a consent WebView: listener registration, access, reload and teardown.
 */
package unnamed

import android.webkit.WebView

interface WebViewController {
    fun setListener(callback: ConsentEventListener)
    fun getWebView(): WebView
    fun reload()
    fun destroy()
}
