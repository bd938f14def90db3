/*
 * Holds one parsed configuration: the on switch, the key, the debug and mute flags, per-format
 * mode numbers that are null when unset or unsupported, a network block list, time limits,
 * creative ids, a block-all flag and a retry count. Its toString lists every field in declaration
 * order.
 */
package solmevel

data class SolmevelDataModel(
    val isOn: Boolean,
    val key: String,
    val isDebugMode: Boolean,
    val bannerModeType: Int?,
    val interstitialModeType: Int?,
    val rewardedModeType: Int?,
    val blockByNetwork: List<String>,
    val interstitialTimeLimit: Int,
    val rewardedTimeLimit: Int,
    val mute: Boolean,
    val creativeIds: Set<String?>,
    val isBlockAll: Boolean,
    val retry: Int
) {
    /**
     * This keeps the "FAdsAppSolmevelDataModel" prefix in place of the generated data-class name.
     */
    override fun toString(): String {
        // Built by string concatenation, so a null mode prints as "null" and the list and set use
        // their own toString.
        return "FAdsAppSolmevelDataModel(isOn=" + isOn + ", key=" + key + ", isDebugMode=" + isDebugMode +
            ", bannerModeType=" + bannerModeType + ", interstitialModeType=" + interstitialModeType +
            ", rewardedModeType=" + rewardedModeType + ", blockByNetwork=" + blockByNetwork +
            ", interstitialTimeLimit=" + interstitialTimeLimit + ", rewardedTimeLimit=" + rewardedTimeLimit +
            ", mute=" + mute + ", creativeIds=" + creativeIds + ", isBlockAll=" + isBlockAll +
            ", retry=" + retry + ")"
    }
}
