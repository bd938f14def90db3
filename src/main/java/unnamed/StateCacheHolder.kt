/*
 * Process-wide holder of one optional cached Store plus a lock object.
 */
package unnamed

import com.dalmelio.xcmp.data.state.remote.Store

object StateCacheHolder {
    var cachedStore: Store? = null
    val lock = Any()
}
