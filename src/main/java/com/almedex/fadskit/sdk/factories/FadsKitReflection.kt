package com.almedex.fadskit.sdk.factories

/**
 * Creates FadsKit's adapters from their class names, through their empty constructors.
 */
object FadsKitReflection {

    @JvmStatic
    fun <T> instantiateClassWithEmptyConstructor(className: String, superclass: Class<T>): T {
        val constructor = Class.forName(className).asSubclass(superclass).getDeclaredConstructor()
        constructor.isAccessible = true
        return constructor.newInstance()
    }
}
