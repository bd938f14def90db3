/*
 * Immutable request options built through Builder, which collects a log flag and optional A/B test
 * info. setLogEnabled also switches the global Logger2 flag immediately, before build is called.
 */
package com.dalmelio.xcmp.data

import unnamed.AbTestInfo
import unnamed.Logger2

class ConsentRequestParameters private constructor(
    val isLogEnabled: Boolean,
    val abTestInfo: AbTestInfo?,
) {

    class Builder {

        private var isLogEnabled = false
        private var abTestInfo: AbTestInfo? = null

        fun setAbTestInfo(name: String?, group: String?): Builder {
            // A/B info is kept only when both name and group are non-null. A null for either
            // clears any earlier value.
            abTestInfo = if (name != null && group != null) AbTestInfo(name, group) else null
            return this
        }

        fun setLogEnabled(isLogEnabled: Boolean) = apply {
            Logger2.enabled.set(isLogEnabled)
            this.isLogEnabled = isLogEnabled
        }

        fun build(): ConsentRequestParameters = ConsentRequestParameters(isLogEnabled, abTestInfo)
    }
}
