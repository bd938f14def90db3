/*
 * Implements SystemStorage over a private SharedPreferences file, plus the app's default
 * preferences for storeCommonString only. Getters return fixed fallbacks (-1, false, "") for
 * missing keys, so checkIsKeyExist is the way to tell absence from a stored fallback.
 * getDefaultConfig and writeToFile share the internal file name "FAdsKitConfig": once writeToFile
 * succeeds, later reads take that file instead of the bundled asset of the same name. The private
 * encode/decode pair turns strings into Base64 of UTF-8 bytes XORed with a repeating key, and
 * back.
 */
package com.almedex.fadskit.sdk.storage

import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.util.Base64
import androidx.preference.PreferenceManager
import com.almedex.fadskit.sdk.logs.LogManager
import com.almedex.fadskit.sdk.logs.LogMessages
import com.almedex.fadskit.sdk.network.JsonManager
import java.io.BufferedReader
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.io.UnsupportedEncodingException
import java.nio.charset.Charset
import kotlin.experimental.xor
import org.json.JSONObject

internal class SystemStorageImpl(
  private val appContext: Context,
  private val jsonManager: JsonManager
) : SystemStorage {

  /**
   * Every save, read, getAll and clear here targets this file, never the default preferences.
   */
  private val prefs: SharedPreferences = appContext.getSharedPreferences(
    MASTER_KEY_ALIAS,
    Context.MODE_PRIVATE
  )

  /**
   * The application's default SharedPreferences, created on first use
   */
  private val commonSharedPreferences: SharedPreferences by lazy {
    PreferenceManager.getDefaultSharedPreferences(appContext)
  }

////////////////////////////////////////////////////// Store methods: //////////////////////////////////////////////////////////


  override fun saveInt(key: String, value: Int) {
    // apply() updates the in-memory map at once and writes to disk asynchronously, so a following
    // get sees the new value.
    prefs.edit().putInt(key, value).apply()
  }


  override fun saveLong(key: String, value: Long) {
    prefs.edit().putLong(key, value).apply()
  }


  override fun saveBoolean(key: String, value: Boolean) {
    prefs.edit().putBoolean(key, value).apply()
  }


  override fun saveUUID(randomUUID: String) {
    prefs.edit().putString(KEY_USER_UUID, randomUUID).apply()
  }


  override fun putString(key: String, value: String) {
    prefs.edit().putString(key, value).apply()
  }

  /**
   * Stores a string in the application's default SharedPreferences
   * */
  override fun storeCommonString(key: String, value: String) {
    commonSharedPreferences.edit().putString(key, value).apply()
  }

////////////////////////////////////////////////////// Read methods: //////////////////////////////////////////////////////////


  override fun getInt(key: String): Int = prefs.getInt(key, -1)


  override fun getLong(key: String): Long = prefs.getLong(key, -1L)


  override fun getBoolean(key: String): Boolean = prefs.getBoolean(key, false)


  override fun getString(key: String): String = prefs.getString(key, "") ?: ""

  override fun getDefaultConfig(): JSONObject? {
    var fis: InputStream? = null

    val buffer = StringBuffer()
    var reader: BufferedReader? = null
    try {
      // the stored config file takes precedence over the bundled asset
      try {
        // openFileInput throws when writeToFile has never stored a config, which selects the
        // asset. If the asset open also throws, the outer catch logs it and the buffer stays
        // empty.
        fis = appContext.openFileInput("FAdsKitConfig")
      } catch (e: Exception) {
        fis = appContext.assets.open("FAdsKitConfig")
      }

      if (fis == null) return null
      reader = BufferedReader(InputStreamReader(fis))
      var line: String?
      while (reader.readLine().also { line = it } != null) {
        buffer.append(line)
      }
    } catch (e: Exception) {
      LogManager.log(LogMessages.READ_DEFAULT_CONFIG_ERROR.text, e.localizedMessage ?: "")
    } finally {
      if (reader != null) {
        try {
          // Closing the reader also closes the wrapped file or asset stream.
          reader.close()
        } catch (e: IOException) {
          LogManager.log(LogMessages.READ_DEFAULT_CONFIG_ERROR.text, e.localizedMessage ?: "")
        }
      }
    }
    val jsonString = buffer.toString()
    if (jsonString.isNotEmpty()) LogManager.log(LogMessages.READ_DEFAULT_CONFIG_FROM_ASSETS.text, jsonString)

    // After any read failure an empty string reaches createJsonObject, whose result may be null
    // per the return type.
    return jsonManager.createJsonObject(jsonString)
  }


  /**
   * Reads the value that saveUUID stored under KEY_USER_UUID, or "" before the first save.
   */
  override fun getUniqueID(): String = prefs.getString(KEY_USER_UUID, "") ?: ""


  override fun checkIsKeyExist(key: String): Boolean = prefs.contains(key)


  override fun getAll(): Map<String, *> {
    return prefs.all
  }


  override fun clear() {
    // Also removes the saved UUID, but leaves values written through storeCommonString.
    prefs.edit().clear().apply()
  }

  override fun appVersion(): String {
    var appVersionString = ""
    try {
      val packInfo = appContext.packageManager.getPackageInfo(appContext.packageName, 0)
      // versionName can be null, which maps to "" just like a failed package lookup.
      appVersionString = packInfo.versionName ?: ""
    } catch (e: PackageManager.NameNotFoundException) {
      LogManager.log(LogMessages.GET_APPLICATION_BUILD_APP_VERSION_ERROR.text, e.localizedMessage ?: "")
    }
    return appVersionString
  }

  /**
   * Writes json body into the file to read it next time as the default config
   *
   * @param jsonBody json object which will be stored
   */
  override fun writeToFile(jsonBody: JSONObject): Boolean {
    var isSuccessWrite= false
    try {
      // An empty object is not written and returns false, so any previously stored config stays in
      // place.
      if(jsonBody.length() != 0) {
        val jsonString = jsonBody.toString()
        // MODE_PRIVATE replaces the whole existing file instead of appending.
        val fos: FileOutputStream = appContext.openFileOutput("FAdsKitConfig", Context.MODE_PRIVATE)
        val osw = OutputStreamWriter(fos)
        // use() closes the writer, flushing the text before success is reported.
        osw.use { it.write(jsonString) }

        LogManager.log(LogMessages.WRITE_CONFIG_TO_STORAGE.text, jsonBody.toString(1))
        isSuccessWrite = true
      }
    } catch (e: Exception) {
      LogManager.log(LogMessages.WRITE_CONFIG_ERROR.text, e.localizedMessage ?: "")
    }

    return isSuccessWrite
  }

  private fun encode(dataText: String, key: String): String {
    val data: ByteArray = try {
      dataText.toByteArray(charset("UTF-8"))
    } catch (ue: UnsupportedEncodingException) {
      dataText.toByteArray()
    }

    // Base64.DEFAULT inserts line breaks into long output, which Base64.decode in decode accepts.
    val dataToEncode = try {
      Base64.encode(
        xorWithKey(data, key.toByteArray()) ?: ByteArray(0),
        Base64.DEFAULT
      )
    }catch (e : Exception){
      LogManager.log(LogMessages.ENCODE_CONFIG_ERROR.text, e.localizedMessage ?: "")
      return ""
    }

    return String(dataToEncode)
  }

  private fun decodeString(inputData: String): String {
    return try {
      LogManager.log(LogMessages.DECODE_STRING_OK.text, inputData)
      // The package name is the XOR key, so only data encoded with the same key decodes correctly.
      decode(inputData, appContext.packageName)
    } catch (ex: Exception) {
      LogManager.log(LogMessages.DECODE_STRING_ERROR.text)
      ""
    }
  }

  private fun decode(dataText: String, key: String): String {

    val data: ByteArray = try {
      dataText.toByteArray(Charset.forName("UTF-8"))
    } catch (e: Exception) {
      LogManager.log(LogMessages.READ_CONFIG_DECODE_ERROR.text, e.localizedMessage ?: "")
      dataText.toByteArray()
    }

    val base64dataToDecode = try {
      // Malformed Base64 throws here and becomes an empty array, which yields "".
      Base64.decode(data, Base64.DEFAULT)
    } catch (e: Exception) {
      LogManager.log(LogMessages.READ_CONFIG_DECODE_ERROR.text, e.localizedMessage ?: "")
      ByteArray(0)
    }

    return try {
      LogManager.log(LogMessages.READ_CONFIG_DECODE_OK.text)
      // XOR is its own inverse: byte 0x41 with key byte 0x63 gives 0x22, and 0x22 with 0x63 gives
      // 0x41 again.
      String(xorWithKey(base64dataToDecode, key.toByteArray()) ?: ByteArray(0), Charsets.UTF_8)
    } catch (e: Exception) {
      LogManager.log(LogMessages.READ_CONFIG_DECODE_ERROR.text, e.localizedMessage ?: "")
      ""
    }
  }

  private fun xorWithKey(data: ByteArray, key: ByteArray): ByteArray {
    val out = ByteArray(data.size)
    for (i in data.indices) {
      // The key repeats cyclically: 5 data bytes with a 3-byte key use key bytes 0, 1, 2, 0, 1. An
      // empty key makes the modulo throw ArithmeticException, which the callers' catch blocks turn
      // into "".
      out[i] = (data[i] xor key[i % key.size])
    }
    return out
  }

}

/**
 * Name of the private SharedPreferences file behind prefs.
 */
private const val MASTER_KEY_ALIAS = "fadskit"

private const val KEY_USER_UUID = "key_uuid"

const val KEY_DT_BETWEN_SERVER_CLIENT = " delta_time" // the value starts with a space
