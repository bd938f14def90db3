// Stand-in for the RenlaRix ad SDK's ExceptionHandlingStrategy (the SDK can't be had here).
package com.renlarix.sdk.exception

enum class ExceptionHandlingStrategy { LogAndIgnore, Ignore }
