/*
 * Groups the CMP use cases and builds the consent manager lazily from the given initialization use
 * case and repository, so every access returns the same instance.
 */
package com.almedex.fadskit.sdk.cmp.injection

import com.almedex.fadskit.sdk.cmp.FadsKitCmpManagerUseCase
import com.almedex.fadskit.sdk.cmp.ICmpManagerRepository
import com.almedex.fadskit.sdk.cmp.ICmpManagerUseCase
import com.almedex.fadskit.sdk.initialization.IFadsInitializationSDKUseCase

class CmpUseCasesModule(
    private val fadsInitializationSDKUseCase: IFadsInitializationSDKUseCase,
    private val repository: ICmpManagerRepository,
) {

    val cmpManager: ICmpManagerUseCase by lazy {
        FadsKitCmpManagerUseCase(fadsInitializationSDKUseCase, repository)
    }
}
