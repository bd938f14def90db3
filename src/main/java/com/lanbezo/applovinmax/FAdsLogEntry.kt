package com.lanbezo.applovinmax

/**
 * One entry of the module's step log: the step and what happened.
 */
class FAdsLogEntry(val id: String, val reason: String?)
