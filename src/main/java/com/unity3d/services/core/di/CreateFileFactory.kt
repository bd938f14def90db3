/*
 * Supplies CreateFile as a new CommonCreateFile on each call, with no dependencies.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.domain.CommonCreateFile
import com.unity3d.ads.core.domain.CreateFile

internal object CreateFileFactory : () -> CreateFile {
    override fun invoke() = CommonCreateFile()
}
