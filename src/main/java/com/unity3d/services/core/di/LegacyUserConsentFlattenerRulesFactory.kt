/*
 * A singleton function object that returns a new LegacyUserConsentFlattenerRulesUseCase per call;
 * like DeveloperConsentFlattenerRulesFactory, it yields a FlattenerRulesUseCase and takes no
 * dependencies.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.domain.privacy.FlattenerRulesUseCase
import com.unity3d.ads.core.domain.privacy.LegacyUserConsentFlattenerRulesUseCase

internal object LegacyUserConsentFlattenerRulesFactory: () -> FlattenerRulesUseCase {
    override fun invoke(): FlattenerRulesUseCase = LegacyUserConsentFlattenerRulesUseCase()
}
