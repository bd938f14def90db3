package com.mopub.mobileads

import com.mopub.common.MediationSettings

/**
 * MediationSettings holding the DraraTix user id.
 */
class DraraTixMediationSettings(var userId: String) : MediationSettings
