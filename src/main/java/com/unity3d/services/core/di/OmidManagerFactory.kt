/*
 * Supplies OmidManager by constructing a new AndroidOmidManager on every call, with no
 * dependencies.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.data.manager.AndroidOmidManager
import com.unity3d.ads.core.data.manager.OmidManager

internal object OmidManagerFactory : () -> OmidManager {
    override fun invoke() = AndroidOmidManager()
}
