/*
 * A stateless singleton that, used as a function value, returns a fresh
 * DeveloperConsentFlattenerRulesUseCase on every call and needs no registry.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.domain.privacy.DeveloperConsentFlattenerRulesUseCase
import com.unity3d.ads.core.domain.privacy.FlattenerRulesUseCase

internal object DeveloperConsentFlattenerRulesFactory: () -> FlattenerRulesUseCase {
    override fun invoke(): FlattenerRulesUseCase = DeveloperConsentFlattenerRulesUseCase()
}
