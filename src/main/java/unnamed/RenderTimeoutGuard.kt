/*
 * Wraps a WebViewController load in a 10-second timeout on the main thread and retries once before
 * giving up. loadConsentForm stores the callbacks and starts a render. show removes the pending
 * timeout and calls onRendered. cancel also stops and destroys the WebView and drops every stored
 * reference. Each new render removes the previous timeout first, so at most one is pending at a
 * time.
 */
package unnamed

import android.os.Handler
import android.os.Looper
import java.util.concurrent.atomic.AtomicBoolean

internal class RenderTimeoutGuard : ConsentFormController {
    private val handler = Handler(Looper.getMainLooper())
    /**
     * This flag is never reset, so the single retry is used up once per guard instance, not once
     * per loadConsentForm call.
     */
    private val firstAttempt = AtomicBoolean(true)

    private var onRendered: (() -> Unit)? = null
    private var onTimeout: (() -> Unit)? = null
    private var webViewClient: WebViewController? = null
    private var timeoutRunnable: Runnable? = null

    override fun loadConsentForm(
        webViewXClient: WebViewController,
        onRendered: () -> Unit,
        onTimeout: () -> Unit
    ) {
        this.onRendered = onRendered
        this.onTimeout = onTimeout
        this.webViewClient = webViewXClient

        attemptRender(webViewXClient)
    }

    fun attemptRender(webViewClient: WebViewController) {
        timeoutRunnable?.let {
            handler.removeCallbacks(it)
            timeoutRunnable = null
        }

        timeoutRunnable = Runnable { handleTimeout(webViewClient) }

        // If show or cancel has not removed this runnable within 10000 ms, handleTimeout runs on
        // the main looper.
        handler.postDelayed(timeoutRunnable!!, 10000L)
        webViewClient.reload()
    }

    // The first timeout retries rendering once; the second one reports the timeout
    private fun handleTimeout(webViewClient: WebViewController) {
        if (firstAttempt.get()) {
            firstAttempt.set(false)
            attemptRender(webViewClient)

            Logger2.log("Rendering timeout. Second attempt at rendering", null)
        } else {
            onTimeout?.invoke()
            cancel()
        }
    }

    override fun cancel() {
        timeoutRunnable?.let {
            handler.removeCallbacks(it)
            timeoutRunnable = null
        }

        webViewClient?.let { client ->
            runCatching {
                client.getWebView().stopLoading()
                client.destroy()
            }
        }

        webViewClient = null
        onRendered = null
        onTimeout = null
    }

    override fun show() {
        timeoutRunnable?.let {
            handler.removeCallbacks(it)
            timeoutRunnable = null
        }
        onRendered?.invoke()
    }
}
