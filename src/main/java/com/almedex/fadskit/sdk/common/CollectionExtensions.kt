package com.almedex.fadskit.sdk.common

import com.almedex.fadskit.sdk.models.LineItemNetworksModel
import org.json.JSONArray
import java.util.ArrayList
import java.util.concurrent.LinkedBlockingDeque

/**
 * @return JSONArray of [List]
 */
@Synchronized
fun <E> List<E>.toJsonArray(): JSONArray {
    val outList = mutableListOf<E>()
    this.forEach { outList.add(it) }
    return JSONArray(outList)
}

/**
 * Get value by Key
 * @return [V] or [V]
 */
@Synchronized
fun <E, V> Map<E, V>.getValueOrDefault(key: E, value: V): V {
    // A key mapped to null returns null, not the default, because only presence is checked.
    return if (this.containsKey(key)) this.getValue(key) else value
}

/**
 * Use clear and addAll on [this]
 * @param models
 */
fun <E, V> MutableMap<E, V>.clearAddAll(models: Map<E, V>) {
    this.clear()
    this.putAll(models)
}

/**
 * Use clear and addAll on [this]
 * @param models
 */
fun <E> LinkedBlockingDeque<E>.clearAddAll(models: List<E>) {
    // Clear and addAll are two separate steps, so a concurrent reader can see the deque empty in
    // between.
    this.clear()
    this.addAll(models)
}

/**
 * Last index on [this]
 * @return [Int]
 */
fun <E> LinkedBlockingDeque<E>.lastIndex(): Int {
    // Gives -1 for an empty deque.
    return this.size - 1
}

/**
 * Formatter, which represents in json String.
 * @return [String]
 */
@Synchronized
fun LinkedBlockingDeque<LineItemNetworksModel>.toFormattedString(): String {
    val arrayList = ArrayList<String>()
    val iterator = iterator()
    while (iterator.hasNext()) {
        val networkModel = iterator.next()
        arrayList.add(" \n {")
        arrayList.add("network: ${networkModel.network} \n")
        arrayList.add("liid: ${networkModel.liid} \n")
        arrayList.add("revenue: ${networkModel.revenue} \n")
        arrayList.add("orderRevenue: ${networkModel.orderRevenue} \n")
        arrayList.add("useBidding: ${networkModel.useBidding} \n")
        arrayList.add("biddingPrice: ${networkModel.biddingPrice} \n")
        arrayList.add("delayExpired: ${networkModel.delayExpired} \n")
        arrayList.add("params: ${networkModel.readServerLineItemParams()}")
        arrayList.add("} \n")
    }
    // Drops the list's separators, and also any comma inside a field value.
    return arrayList.toString()
        .replace(",", "")
}
