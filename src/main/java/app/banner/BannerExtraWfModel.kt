/*
 * Immutable holder for one bannersExtra waterfall entry built by BannerExtraMapper. It pairs an ad
 * unit and wfExtraId with the timing fields that ManualDelaysMapper extracts, and spells out
 * equality, hashing and text form field by field.
 */
package app.banner

/**
 * The time values arrive already converted by ManualDelaysMapper's extractors.
 * listOfTimeToShowByNetworks is null when the config lacks timeToShowByNetworks or parsing it
 * threw, and it is an empty list when the array is empty.
 */
class BannerExtraWfModel(
    val adUnit: String,
    val wfExtraId: String,

    val revenueTimeMultiplier: Double,
    val isOn: Boolean,
    val isDoubleViews: Boolean,
    ///< time for precache in millis
    val timeForPrecache: Long,
    ///< time to show in millis
    val timeToShow: Long,
    ///< time to wait for a response in millis
    val timeToWaitResponse: Long?,
    //  contains different time by network
    val listOfTimeToShowByNetworks: List<BannerNetworkTimeModel>?
) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || javaClass != other.javaClass) return false
        val that = other as BannerExtraWfModel
        // All nine properties must match. The network lists are compared with List equals, so they
        // match only when their BannerNetworkTimeModel items match in the same order.
        return if (adUnit != that.adUnit) false else if (wfExtraId != that.wfExtraId) false else if (revenueTimeMultiplier != that.revenueTimeMultiplier) false else if (isOn != that.isOn) false else if (isDoubleViews != that.isDoubleViews) false else if (timeForPrecache != that.timeForPrecache) false else if (timeToShow != that.timeToShow) false else if (listOfTimeToShowByNetworks != that.listOfTimeToShowByNetworks) false else timeToWaitResponse == that.timeToWaitResponse
    }

    /**
     * Combines the same nine properties as equals with the multiplier 31 and maps a null list or
     * null timeout to 0, so models that are equal produce equal hashes.
     */
    override fun hashCode(): Int {
        var result = adUnit.hashCode()
        result = 31 * result + wfExtraId.hashCode()
        result = 31 * result + revenueTimeMultiplier.hashCode()
        result = 31 * result + isOn.hashCode()
        result = 31 * result + isDoubleViews.hashCode()
        result = 31 * result + timeForPrecache.hashCode()
        result = 31 * result + timeToShow.hashCode()
        result = 31 * result + (listOfTimeToShowByNetworks?.hashCode() ?: 0)
        result = 31 * result + (timeToWaitResponse?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        // The text starts with FAdsBannerExtraWFModel and labels the network list
        // listOfFAdsBannerTimeToShowByNetworks, so log searches must use these names rather than
        // the class and property names.
        return "FAdsBannerExtraWFModel(adUnit=$adUnit, wfExtraId=$wfExtraId, revenueTimeMultiplier=$revenueTimeMultiplier, isOn=$isOn, isDoubleViews=$isDoubleViews, timeForPrecache=$timeForPrecache, timeToShow=$timeToShow, timeToWaitResponse=$timeToWaitResponse, listOfFAdsBannerTimeToShowByNetworks=$listOfTimeToShowByNetworks)"
    }
}
