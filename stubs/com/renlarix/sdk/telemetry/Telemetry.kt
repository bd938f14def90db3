// Stand-in for the RenlaRix ad SDK's telemetry (the SDK can't be had here): plain, sends nothing.
package com.renlarix.sdk.telemetry

import android.app.Application

object Telemetry {
    fun initialize(application: Application, sdkVersion: String) {}
}
