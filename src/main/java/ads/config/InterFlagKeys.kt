/*
 * Holds interstitial flag key names; repeatShowOnFail has the same text as
 * FailShowFlagKeys.repeatShowOnFail.
 */
package ads.config

object InterFlagKeys {
    val repeatShowOnFail: String by lazy { "isRepeatShowOnFail" }

    val interShowRewardedNeeded: String by lazy { "isInterShowRewardedNeeded" }
}
