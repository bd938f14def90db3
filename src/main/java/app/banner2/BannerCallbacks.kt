/*
 * Declares resume, pause and reset hooks, plus a setter taking a MaxAdapter.
 */
package app.banner2

import app.nativead.mediation.MaxAdapter

interface BannerCallbacks {
    fun resume()
    fun pause()
    fun reset()
    fun setListener(adapter: MaxAdapter)
}
