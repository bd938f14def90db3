/*
 * Turns the blockBannerTouches section of a banner settings object into a list of BannerTouchRect
 * entries and hands it to a BannerConfigReceiver. Each element of the rects array is read into an
 * identity, a network list and four paddings (horz1, horz2, vert1, vert2), and addTouchRect keeps
 * it only when all six parts are present. The paddings need a Context; without one every padding
 * is null, so every rect is dropped. JSON errors from getString, getJSONObject and getDouble are
 * not caught here and reach the caller.
 */
package app.banner

import android.content.Context
import app.banner2.BannerBlockedZonePadding
import app.banner2.BannerTouchRect
import com.lanbezo.applovinmax.BannerConfigReceiver
import com.lanbezo.applovinmax.FAdsConfigUtils
import org.json.JSONObject
import java.util.ArrayList
import java.util.concurrent.CopyOnWriteArrayList

class BannerTouchBlockParser {

    companion object {

        fun parseBlockBannerTouches(
            context: Context?,
            bannerSettings: JSONObject,
            manager: BannerConfigReceiver?
        ) {
            // Null when the key is absent, so the receiver is left untouched; otherwise the result
            // is the list, which is empty if rects is missing or every rect was dropped.
            val taskResultSettingsBlockBannerTouches =
                bannerSettings.takeIf { it.has("blockBannerTouches") }?.let { bannerSettings ->
                    val bannerTouchRects = CopyOnWriteArrayList<BannerTouchRect>()
                    val blockBannerTouches = bannerSettings.getJSONObject("blockBannerTouches")
                    if (blockBannerTouches.has("rects")) {
                        val rects = blockBannerTouches.getJSONArray("rects")
                        for (i in 0 until rects.length()) {
                            // getJSONObject throws if an element is not an object, which aborts
                            // the whole section rather than skipping one rect.
                            val rect = rects.getJSONObject(i)

                            val identity = rect.getString("identity").takeIf { it != null }

                            // Null when the rect has no networks key, which later makes
                            // addTouchRect drop the rect; an empty array still gives an empty
                            // list, and that rect is kept.
                            val networks = rect.takeIf { it.has("networks") }?.let { rect ->
                                val networkArray = rect.getJSONArray("networks")

                                ArrayList<String>().apply {
                                    for (i in 0 until networkArray.length()) {
                                        add(networkArray.getString(i))
                                    }
                                }
                            }

                            // Each padding is null when its key is missing or context is null.
                            val bannerBlockedZonePaddingHorz1 = parsePaddingBlock(
                                context,
                                rect,
                                "horz1"
                            )
                            val bannerBlockedZonePaddingHorz2 = parsePaddingBlock(
                                context,
                                rect,
                                "horz2"
                            )
                            val bannerBlockedZonePaddingVert1 = parsePaddingBlock(
                                context,
                                rect,
                                "vert1"
                            )
                            val bannerBlockedZonePaddingVert2 = parsePaddingBlock(
                                context,
                                rect,
                                "vert2"
                            )

                            addTouchRect(
                                identity,
                                networks,
                                bannerBlockedZonePaddingHorz1,
                                bannerBlockedZonePaddingHorz2,
                                bannerBlockedZonePaddingVert1,
                                bannerBlockedZonePaddingVert2,
                                bannerTouchRects
                            )
                        }
                    }

                    bannerTouchRects
                }

            // Only notify when the settings contain a touch block section
            if (taskResultSettingsBlockBannerTouches != null) {
                notifyTouchRects(manager, taskResultSettingsBlockBannerTouches)
            }
        }

        private fun parsePaddingBlock(
            context: Context?,
            from: JSONObject,
            key: String
        ): BannerBlockedZonePadding? {
            // Returns null when the key is absent or context is null; a present key whose object
            // lacks padding or value throws.
            return from.takeIf { it.has(key) }?.let { json ->
                val paddingJson = json.getJSONObject(key)
                // The value is read as a double and truncated, so 12.9 becomes 12 before
                // resolveResourceInt sees it.
                paddingJson.getString("padding") to paddingJson.getDouble("value").toInt()
            }?.let { (padding, value) ->
                context?.let {
                    val dp = FAdsConfigUtils.resolveResourceInt(it, value)
                    BannerBlockedZonePadding(
                        padding,
                        dp
                    )
                }
            }
        }

        private fun addTouchRect(
            identity: String?,
            networks: ArrayList<String>?,
            bannerBlockedZonePaddingHorz1: BannerBlockedZonePadding?,
            bannerBlockedZonePaddingHorz2: BannerBlockedZonePadding?,
            bannerBlockedZonePaddingVert1: BannerBlockedZonePadding?,
            bannerBlockedZonePaddingVert2: BannerBlockedZonePadding?,
            bannerTouchRects: CopyOnWriteArrayList<BannerTouchRect>
        ) {
            // All six parts must be non-null; a rect missing any of them is skipped with no log.
            if (identity != null
                && networks != null
                && bannerBlockedZonePaddingHorz1 != null
                && bannerBlockedZonePaddingHorz2 != null
                && bannerBlockedZonePaddingVert1 != null
                && bannerBlockedZonePaddingVert2 != null
            ) {
                val bannerTouchRect = BannerTouchRect(
                    identity,
                    networks,
                    bannerBlockedZonePaddingHorz1,
                    bannerBlockedZonePaddingHorz2,
                    bannerBlockedZonePaddingVert1,
                    bannerBlockedZonePaddingVert2
                )
                bannerTouchRects.add(
                    bannerTouchRect
                )
            }
        }

        /**
         * Passes touchRects straight through, including the null that BannerSettingsParser sends
         * when settings are missing or parsing fails.
         */
        fun notifyTouchRects(
            manager: BannerConfigReceiver?,
            touchRects: CopyOnWriteArrayList<BannerTouchRect>?
        ) {
            manager?.setBannerTouchRects(touchRects)
        }
    }
}
