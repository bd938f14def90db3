// Stand-ins for the RenlaRix ad SDK's advertising id, user agent and crash sample rate services
// (the SDK can't be had here): plain, each start completes.
package com.renlarix.sdk.service.impl

import com.renlarix.sdk.service.RenlaRixService

object AdvertisingIdService : RenlaRixService() {
    override fun initServiceImpl(completeAction: (service: RenlaRixService, success: Boolean) -> Unit) =
        completeAction(this, true)

    override fun resetImpl() {}
}

object UserAgentService : RenlaRixService() {
    override fun initServiceImpl(completeAction: (service: RenlaRixService, success: Boolean) -> Unit) =
        completeAction(this, true)

    override fun resetImpl() {}
}

object ExceptionHandlerSampleRateUpdateService : RenlaRixService() {
    override fun initServiceImpl(completeAction: (service: RenlaRixService, success: Boolean) -> Unit) =
        completeAction(this, true)

    override fun resetImpl() {}
}
