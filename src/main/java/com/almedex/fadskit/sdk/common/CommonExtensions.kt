package com.almedex.fadskit.sdk.common

import android.text.TextUtils
import com.almedex.fadskit.sdk.logs.LogManager
import com.almedex.fadskit.sdk.logs.LogMessages
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.math.BigDecimal
import java.math.RoundingMode
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

@Synchronized
fun formatValueAfterDotDouble(value: Double, characters: Int) = try {
    // BigDecimal.valueOf goes through the decimal string, so 2.345 at 2 digits rounds half-even to
    // 2.34 and 2.355 to 2.36. NaN or infinity throws and returns 0.0.
    val bigDecimal = BigDecimal.valueOf(value).setScale(characters, RoundingMode.HALF_EVEN)
    bigDecimal.toDouble()
} catch (ex: Exception) {
    LogManager.log(LogMessages.FORMAT_VALUE_AFTER_DOT_DOUBLE_ERROR.text, ex.localizedMessage ?: "")
    0.0
}

/**
 * Extension which is used for extracting json array from json string
 * @return object json array which was parsed from string
 */
fun String.toJSONArray(): JSONArray? {
    return try {
        JSONArray(this)
    } catch (ex: Exception) {
        LogManager.log(LogMessages.VALIDATION_ERROR.text, this, ex.localizedMessage)
        null
    }
}

/**
 * Counting the number of digits of value [this]
 * @return [Long]
 */
fun Long.length(): Long {
    var value = this
    var length = 0L
    // Zero has length 0. A negative value counts digits only, since division truncates toward
    // zero: -123 gives 3.
    while (value != 0L) {
        value /= 10L
        length++
    }
    return length
}

/**
 * Synchronized parser of [dateText] into a date by [pattern]
 * @return parsed date or null on error
 */
@Synchronized
fun parseDate(pattern: String, dateText: String): Date? {
    return try {
        // A new formatter per call, because SimpleDateFormat is not thread-safe. The English
        // locale keeps month and day names independent of the device locale.
        val dateFormat = SimpleDateFormat(pattern, Locale.ENGLISH)
        dateFormat.parse(dateText)
    } catch (ex: Exception) {
        LogManager.log(LogMessages.PARSING_DATE_ERROR.text, ex.localizedMessage ?: "")
        return null
    }
}

/**
 * Extension which is used for remove all chars after key from string
 * @param key
 * @return string
 */
fun String.removeAllCharsAfterKey(key: String): String {
    return try {
        // A missing key gives indexOf -1, so substring throws and the result is an empty string.
        this.substring(0, this.indexOf(key))
    } catch (ex: Exception) {
        LogManager.log(LogMessages.EXTENSION_ERROR.text, ex.localizedMessage)
        ""
    }
}

/**
 * Extension which formats a json object string with indent 4
 * @return formatted json string, or [this] if it is empty
 */
fun String.toJSONObject(): String {
    // Non-empty invalid JSON is not caught here and throws JSONException to the caller.
    if (TextUtils.isEmpty(this)) {
        println("Empty/Null json content")
        return this
    }
    return JSONObject(this).toString(4)
}

fun <T1, T2, R> safeLet(p1: T1?, p2: T2?, block: (T1, T2) -> R?): R? {
    // Null when either argument is null; the block itself may also return null.
    return if (p1 != null && p2 != null) block(p1, p2) else null
}

/**
 * Check json object on contain key
 * @param key - json key
 * @return Int - value from json key
 */
fun JSONObject.getSafeInt(key: String): Int? {
    return if (this.has(key)) {
        // Only presence is checked; a value that is not a number, or JSON null, still makes getInt
        // throw.
        this.getInt(key)
    } else {
        null
    }
}

fun String.toSafeDouble(): Double {
    return try {
        this.toDouble()
    } catch (ex: Exception) {
        LogManager.log(LogMessages.EXTENSION_ERROR.text, ex.localizedMessage)
        0.0
    }
}

/**
 * Function that get error  for Analytics
 */
@Synchronized
fun String.getErrorForAnalyticsEvent(maxLength: Int = 100): String {
    return try {
        // The "_" prefix is added after truncation, so a 150-char message becomes "_" plus its
        // first 100 chars, 101 in total.
        if (this.length > maxLength) {
            val errorWithMaxLength: String = this.substring(0, maxLength)
            "_$errorWithMaxLength"
        } else {
            "_$this"
        }
    } catch (ex: Exception) {
        "_Exception_in_getErrorForAnalyticsEvent"
    }
}

/**
 * To convert DateTime into defining pattern
 * @return string type of DateTime
 */
@Synchronized
fun convertDateToString(pattern: String, date: Date): String {
    return try {
        // A new formatter per call for thread safety; the English locale fixes month and day
        // names.
        val dateFormat = SimpleDateFormat(pattern, Locale.ENGLISH)
        dateFormat.format(date.time)
    } catch (ex: Exception) {
        LogManager.log(
            LogMessages.PARSING_DATE_ERROR.text,
            ex.localizedMessage ?: ""
        )
        return ""
    }
}

/**
 * Extension which is used for validating string which is json
 * @return boolean true if string is valid json and false if not
 */
fun String.isJSONValid(): Boolean {
    // Accepts either a JSON object or a JSON array.
    try {
        JSONObject(this)
    } catch (ex: Exception) {
        try {
            JSONArray(this)
        } catch (ex1: Exception) {
            return false
        }
    }
    return true
}

fun CharSequence?.isNotNullOrEmpty(): Boolean {
    return isNullOrEmpty().not()
}

fun String.jsonObjectOrNull(): JSONObject? {
    return try {
        JSONObject(this)
    } catch (ex: Exception) {
        LogManager.log(LogMessages.VALIDATION_ERROR.text, this, ex.localizedMessage)
        null
    }
}

fun String.isJSONObject(): Boolean {
    return try {
        JSONObject(this)
        true
    } catch (ex: Exception) {
        false
    }
}

fun String.isJSONArray(): Boolean {
    return try {
        JSONArray(this)
        true
    } catch (ex: Exception) {
        false
    }
}

fun String.toJsonString(): String {
    if (TextUtils.isEmpty(this)) {
        println("Empty/Null json content")
        return this
    }
    var json = this
    try {
        val trimmedJson = json.trim()
        // Text that starts with neither brace is returned trimmed. Text that fails to parse is
        // returned untrimmed, as passed in.
        if (trimmedJson.startsWith("{")) {
            val jsonObject = JSONObject(trimmedJson)
            json = jsonObject.toString(4)
        } else if (trimmedJson.startsWith("[")) {
            val jsonArray = JSONArray(trimmedJson)
            json = jsonArray.toString(4)
        } else {
            println("Invalid Json")
            json = trimmedJson
        }
    } catch (e: JSONException) {
        println("Invalid Json")
    }
    return json
}

fun String?.toStringWithColon(): String {
    // A null receiver gives "nullvalue: ".
    return "$this" + "value: "
}

/**
 * The block's result is discarded and Unit returned. Errors other than the two listed still
 * propagate.
 */
inline fun <R> trySafety(block: () -> R) {
    // Besides exceptions, NoSuchMethodError and NoClassDefFoundError are caught too
    try {
        block()
    } catch (ex: Exception) {
        LogManager.log(LogMessages.EXTENSION_ERROR.text, ex.localizedMessage)
    } catch (ex: NoSuchMethodError) {
        LogManager.log(LogMessages.EXTENSION_ERROR.text, ex.localizedMessage)
    } catch (ex: NoClassDefFoundError) {
        LogManager.log(LogMessages.EXTENSION_ERROR.text, ex.localizedMessage)
    }
}
