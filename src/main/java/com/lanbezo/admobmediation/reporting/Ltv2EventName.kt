package com.lanbezo.admobmediation.reporting

/**
 * Ltv2 event name
 */
internal object Ltv2EventName {

    /** LTV_2 event  */
    private const val EVENT_NAME_LTV_2 = "ad_user_value_2"

}
