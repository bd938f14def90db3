/*
 * Builds touch-blocking zones for banners from the blockBannerTouches.rects array and assigns them
 * to params.adapters. Each rect needs an identity, a networks list and four edges, named horz1,
 * horz2, vert1 and vert2. Each edge holds a padding string and a value converted from dp to px.
 * Rects missing any part are skipped, while JSON errors propagate to the caller.
 */
package com.lanbezo.admobmediation.banner

import android.content.Context
import com.lanbezo.admobmediation.FAdsBannerBlockedZonePadding
import com.lanbezo.admobmediation.FAdsBannerBlockedZonesHolder
import com.lanbezo.admobmediation.FAdsParams
import com.lanbezo.admobmediation.FAdsUtils
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.util.concurrent.CopyOnWriteArrayList

internal class FAdsBlockTouchesParser private constructor() {

    companion object {

        @Throws(JSONException::class, NullPointerException::class)
        fun parseBlockTouches(
            context: Context?,
            bannerSettings: JSONObject,
            params: FAdsParams?,
        ) {
            // When the key is absent the method returns early, and params.adapters keeps whatever
            // it held before.
            if (!bannerSettings.has("blockBannerTouches")) return

            // A new list is built on every call, so the assignment at the end replaces any earlier
            // zones.
            val adapters: CopyOnWriteArrayList<FAdsBannerBlockedZonesHolder> = CopyOnWriteArrayList()

            val jTree: JSONObject = bannerSettings.getJSONObject("blockBannerTouches")

            if (jTree.has("rects")) {
                val jRects: JSONArray = jTree.getJSONArray("rects")
                for (i: Int in 0 until jRects.length()) {
                    val jRect: JSONObject = jRects.getJSONObject(i)
                    // getString throws when identity is absent, which aborts the whole parse. So
                    // id is never null at this point.
                    val id: String? = jRect.getString("identity")
                    // A rect without networks yields null here, and addRect then drops it.
                    val networks: ArrayList<String>? = parseNetworks(jRect)

                    // Each edge is null when its key is absent or when context is null. A null
                    // context therefore drops every rect and leaves an empty list assigned.
                    val horz1: FAdsBannerBlockedZonePadding? = parseRectEdge(context, jRect, "horz1")
                    val horz2: FAdsBannerBlockedZonePadding? = parseRectEdge(context, jRect, "horz2")
                    val vert1: FAdsBannerBlockedZonePadding? = parseRectEdge(context, jRect, "vert1")
                    val vert2: FAdsBannerBlockedZonePadding? = parseRectEdge(context, jRect, "vert2")

                    addRect(identity = id, networks, horz1, horz2, vert1, vert2, adapters)
                }
            }

            // Runs even when rects is absent or all rects were skipped, so params.adapters becomes
            // an empty list.
            applyBlockRects(params, adapters)
        }

        @Throws(JSONException::class, NullPointerException::class)
        private fun parseNetworks(jRect: JSONObject): ArrayList<String>? {
            if (!jRect.has("networks")) return null

            val jNetworks = jRect.getJSONArray("networks")
            val networks: ArrayList<String> = ArrayList()
            for (i: Int in 0 until jNetworks.length()) {
                networks.add(jNetworks.getString(i))
            }
            return networks
        }

        @Throws(JSONException::class, NullPointerException::class)
        private fun parseRectEdge(context: Context?, jRect: JSONObject, key: String): FAdsBannerBlockedZonePadding? {
            if (!jRect.has(key)) return null

            val obj: JSONObject = jRect.getJSONObject(key)
            val padding: String = obj.getString("padding")
            // The value is truncated toward zero before conversion, so 12.9 becomes 12 dp and -1.5
            // becomes -1.
            val valueInt: Int = obj.getDouble("value").toInt()

            return context?.let { FAdsBannerBlockedZonePadding(padding, FAdsUtils.dpToPx(it, valueInt).toFloat()) }
        }

        /**
         * Assigns whatever it is given, so passing null sets params.adapters to null.
         */
        fun applyBlockRects(
            params: FAdsParams?,
            adapters: CopyOnWriteArrayList<FAdsBannerBlockedZonesHolder>?,
        ) {
            params?.adapters = adapters
        }

        // A rect is only added when every part of it was present in the settings.
        private fun addRect(
            identity: String?,
            networks: ArrayList<String>?,
            horz1: FAdsBannerBlockedZonePadding?,
            horz2: FAdsBannerBlockedZonePadding?,
            vert1: FAdsBannerBlockedZonePadding?,
            vert2: FAdsBannerBlockedZonePadding?,
            adapters: CopyOnWriteArrayList<FAdsBannerBlockedZonesHolder>?,
        ) {
            // After this check every value is non-null, so the !! operators below cannot throw.
            val allNotNull = listOf(identity, networks, horz1, horz2, vert1, vert2).all { it != null }
            if (!allNotNull) return

            // With a null adapters list nothing is added and the rect is lost.
            adapters?.add(
                FAdsBannerBlockedZonesHolder(
                    identitySide = identity!!,
                    networksList = networks!!,
                    horz1Line = horz1!!,
                    horz2Line = horz2!!,
                    vert1Line = vert1!!,
                    vert2Line = vert2!!,
                )
            )
        }
    }
}
