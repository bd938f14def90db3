/*
 * Converts raw string event parameters into TypedParams, picking a type for each value from the
 * event name and the key, after cutting every value to 100 characters. The small String extensions
 * alongside are blank and empty checks.
 */
package com.lanbezo.fadscontroler

import app.ads2.ParamType
import app.ads2.TypedParams

/**
 * Keeps at most 100 characters: a 150-character value becomes its first 100, and null stays null.
 */
fun truncateParam(param: String?): String? {
    return param?.run {
        if (length > 100) substring(0, 100) else this
    }
}

/**
 * True only when the string has a non-whitespace character: " a" is true, while "" and "   " are
 * false.
 */
fun String.isNotBlank(): Boolean {
    return !isBlank() && isNotEmpty()
}

/**
 * True for "" and for strings made only of whitespace.
 */
fun String.isBlankOrEmpty(): Boolean {
    return isBlank() || isEmpty()
}

/**
 * False for null, "" and whitespace-only strings.
 */
fun String?.isNotNullOrBlank(): Boolean {
    return !isNullOrBlank() && isNotEmpty()
}

/**
 * Returns a new map with every input key kept. "value" becomes DOUBLE for the user-value and v2
 * impression events, and "flags" becomes LONG for the listed cached and impression events. Every
 * other key is STRING.
 */
@Synchronized
fun mapEventParams(
    event: String?,
    params: Map<String, String>?,
    isImmediately: Boolean
): HashMap<String, TypedParams> {
    val eventsList = HashMap<String, TypedParams>()

    // Copying into a HashMap turns a null map into an empty one, so null params give an empty
    // result.
    val filteredParams = HashMap(params ?: mapOf())

    FadsLogger.writeLog("FAdsEvents: event: %s params: %s, isImmediately: %s", event, filteredParams, isImmediately)

    when (event) {
        "ad_user_value_2" -> filteredParams.forEach { (key, value) ->
            val truncateValue = truncateParam(value)
            when (key) {
                "value" -> eventsList[key] = TypedParams(truncateValue, ParamType.DOUBLE)
                else -> eventsList[key] = TypedParams(truncateValue, ParamType.STRING)
            }
        }

        "ad_interstitial_impression_v2",
        "ad_rewarded_impression_v2" -> filteredParams.forEach {
            val (key, value) = it

            val truncateValue = truncateParam(value)

            when (key) {
                "value" -> {
                    eventsList[key] = TypedParams(truncateValue, ParamType.DOUBLE)
                }

                "currency" -> {
                    // For v2 impression events, any incoming currency is replaced by "USD". An
                    // event that has no "currency" key gets none.
                    eventsList[key] = TypedParams("USD", ParamType.STRING)
                }

                else -> {
                    eventsList[key] = TypedParams(truncateValue, ParamType.STRING)
                }
            }
        }


        "ad_rewardedExtra_impression",
        "ad_rewarded_impression",
        "ad_interstitialExtra_cached",
        "ad_interstitial_cached",
        "ad_rewardedExtra_cached",
        "ad_rewarded_cached",
        "ad_interstitialExtra_impression",
        "ad_interstitial_impression",
        "ad_banner_cached",
        "ad_banner_impression" -> filteredParams.forEach {
            val (key, value) = it

            val truncateValue = truncateParam(value)

            if (key == "flags") {
                eventsList[key] = TypedParams(truncateValue, ParamType.LONG)
            }
            else {
                eventsList[key] = TypedParams(truncateValue, ParamType.STRING)
            }
        }

        else -> {
            // Unknown events, including a null event name, keep every value as STRING.
            filteredParams.forEach {
                val (key, value) = it

                val truncateValue = truncateParam(value)

                eventsList[key] = TypedParams(truncateValue, ParamType.STRING)
            }
        }
    }
    return eventsList
}
