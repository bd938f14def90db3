package com.almedex.fadskit.sdk.ads

/**
 * Tells whether an adapter class is present in the app.
 */
object CheckThatClassExists {

    @JvmStatic
    fun checkThatClassExists(className: String?): Boolean = try {
        className != null && Class.forName(className) != null
    } catch (e: ClassNotFoundException) {
        false
    }
}
