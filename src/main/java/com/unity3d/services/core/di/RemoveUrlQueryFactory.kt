/*
 * Supplies RemoveUrlQuery as a fresh AndroidRemoveUrlQuery on each call, with no registry
 * dependencies.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.domain.AndroidRemoveUrlQuery
import com.unity3d.ads.core.domain.RemoveUrlQuery

internal object RemoveUrlQueryFactory : () -> RemoveUrlQuery {
    override fun invoke() = AndroidRemoveUrlQuery()
}
