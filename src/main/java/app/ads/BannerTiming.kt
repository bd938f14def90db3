/*
 * Timing contract for banner requests and display. Its defaults give zero request times, a show
 * time of 15000 and no per-network info, so implementers override only what they use.
 */
package app.ads

import app.banner.BannerExtraWfModel
import app.banner.BannerNetworkTimeModel

interface BannerTiming {
    fun getTimeForRequest(fAdsBannerExtraWFModel: BannerExtraWfModel, s: String?): Long = 0L
    fun getTimeToShow(fAdsBannerExtraWFModel: BannerExtraWfModel, s: String?): Long = 15000L
    /**
     * The default ignores every argument and returns 0.
     */
    fun clampToWindow(clamp: Long, default: Long, pid: String?): Long = 0L
    fun getTimeToShow(pid: String?): Long = 15000L
    fun getAdjustedTimeForRequest(pid: String?): Long = 0L
    fun findAdInfo(pid: String?): BannerNetworkTimeModel? = null
}
