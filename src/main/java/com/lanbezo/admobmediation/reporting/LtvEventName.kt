package com.lanbezo.admobmediation.reporting

/**
 * Ltv event name
 */
internal object LtvEventName {

    /** LTV event  */
    private const val EVENT_NAME_LTV = "ad_user_value"

}
