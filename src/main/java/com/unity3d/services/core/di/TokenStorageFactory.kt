/*
 * A singleton factory that returns a new InMemoryTokenStorage, typed as TokenStorage, on every
 * call, with no registry lookups.
 */
package com.unity3d.services.core.di

import com.unity3d.services.ads.token.InMemoryTokenStorage
import com.unity3d.services.ads.token.TokenStorage

internal object TokenStorageFactory: () -> TokenStorage {
    override fun invoke(): TokenStorage = InMemoryTokenStorage()
}
