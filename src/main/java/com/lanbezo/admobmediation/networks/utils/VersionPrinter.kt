package com.lanbezo.admobmediation.networks.utils

/**
 * Parent interface for classes that can print versions of things
 */
interface VersionPrinter {
    /**
     * Returns nothing; an implementation emits its report as a side effect, such as logging.
     */
    fun printVersions()
}
