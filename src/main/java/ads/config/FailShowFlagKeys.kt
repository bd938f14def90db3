/*
 * Holds the JSON key names read by the fail-to-show flag parsers.
 */
package ads.config

object FailShowFlagKeys {
    val skipDirectSoldRevenue: String by lazy { "isSkipDirectSoldRevenue" }

    val repeatShowOnFail: String by lazy { "isRepeatShowOnFail" }
}
