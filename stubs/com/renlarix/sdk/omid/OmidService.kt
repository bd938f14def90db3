// Stand-in for the RenlaRix ad SDK's measurement service (the SDK can't be had here): plain, its
// start completes.
package com.renlarix.sdk.omid

import com.renlarix.sdk.service.RenlaRixService

object OmidService : RenlaRixService() {
    override fun initServiceImpl(completeAction: (service: RenlaRixService, success: Boolean) -> Unit) =
        completeAction(this, true)

    override fun resetImpl() {}
}
