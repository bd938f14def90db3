/*
 * Works out banner show and precache request times from manual delay settings. It prefers the
 * entry whose network equals the pid, then the global values, then fixed defaults. Both
 * getAdjustedTimeForRequest and clampToWindow subtract the precache lead from a show time so the
 * request starts early; the first floors the result at 5000, and the second bounds it to the
 * default window.
 */
package app.ads

import app.banner.BannerNetworkTimeModel
import logging.AppLogger
import com.lanbezo.applovinmax.FAdsParams

class PrecacheBannerTiming(
    private val fAdsParams: FAdsParams,
) : BannerTiming {

    override fun getTimeToShow(pid: String?): Long {
        // A null pid or missing settings gives 15000. An entry without its own show time falls
        // back to the global one.
        val time = pid
            ?.let { findAdInfo(pid = it)?.timeToShow ?: fAdsParams.bannerManualDelays?.globalTimeToShow }
            ?: 15000L
        AppLogger.log("[Precache banner]:  getTimeToShow: %s", time)
        return time
    }

    override fun getAdjustedTimeForRequest(pid: String?): Long {
        // For example, show 15000 and precache 12000 give 3000, which is raised to 5000.
        return getTimeToShow(pid)
            .minus(
                pid
                    ?.let { findAdInfo(pid)?.timeForPrecache ?: fAdsParams.bannerManualDelays?.globalTimeForPrecache }
                    ?: 0L
            )
            .coerceAtLeast(5000L)
            .also {
                AppLogger.log("[Precache banner]:  getTimeForRequest: %s", it)
            }
    }

    override fun findAdInfo(pid: String?): BannerNetworkTimeModel? {
        // If several entries share a network, the first one wins.
        return fAdsParams.bannerManualDelays?.timeToShowByNetworks?.firstOrNull { it.network == pid }
    }

    override fun clampToWindow(clamp: Long, default: Long, pid: String?): Long {
        val timeForPrecache = pid
            ?.let { findAdInfo(pid)?.timeForPrecache ?: fAdsParams.bannerManualDelays?.globalTimeForPrecache }
            ?: 0L
        val time = clamp
            .minus(timeForPrecache)

        val min = 0L
        // If precache exceeds the default, max is 0 and the result is 0. For example, clamp 20000,
        // default 15000 and precache 3000 give 17000, capped to 12000.
        val max = maxOf(min, default - timeForPrecache)

        val result = time.coerceIn(
            min,
            max,
        )

        return result.also {
            AppLogger.log(
                """[Precache banner]:  getTimeForRequest: %s = clamp(
            adjustedTime %s = (timeToShow %s - timeForPrecache %s),
            DEFAULT_VALUE_ZERO %s,
            max(DEFAULT_VALUE_ZERO %s, defaultTime %s - timeForPrecache %s)
        )""",
                result,
                time, clamp, timeForPrecache, min, min, default
                , timeForPrecache,
            )
        }
    }

}
