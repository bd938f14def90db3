/*
 * Singleton factory with no state that returns a new AndroidGenerateByteStringId for the
 * GetByteStringId service on every call.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.domain.AndroidGenerateByteStringId
import com.unity3d.ads.core.domain.GetByteStringId

internal object AndroidGenerateByteStringIdProvider : () -> GetByteStringId {
    override fun invoke(): GetByteStringId {
        return AndroidGenerateByteStringId()
    }
}
