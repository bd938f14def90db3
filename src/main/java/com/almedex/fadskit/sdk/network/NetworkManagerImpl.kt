/*
 * Implements the network contract over OkHttp. The two builders turn factory-made JSON into POST
 * bodies using the lazily parsed media type. makeNewRequest enqueues a request on the client from
 * NetworkModule and wraps the caller's lambda in a Callback. That Callback turns transport
 * failures, successful responses and non-success statuses into Result values. Most methods are
 * synchronized on this instance, but the Callback's methods run later on OkHttp's threads, outside
 * that lock. initCertificate makes Conscrypt the first JVM security provider.
 */
package com.almedex.fadskit.sdk.network

import com.almedex.fadskit.sdk.analytics.AnalyticsDataModel
import com.almedex.fadskit.sdk.analytics.RequestAnalyticsFactory
import com.almedex.fadskit.sdk.common.system.DeviceManager
import com.almedex.fadskit.sdk.common.trySafety
import com.almedex.fadskit.sdk.config.RequestConfigFactory
import com.almedex.fadskit.sdk.injection.NetworkModule
import com.almedex.fadskit.sdk.logs.LogManager
import com.almedex.fadskit.sdk.logs.LogMessages
import java.io.IOException
import java.security.Security
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import okhttp3.ResponseBody
import org.conscrypt.Conscrypt
import org.json.JSONObject

internal class NetworkManagerImpl(
    private val deviceManager: DeviceManager,
    private val jsonManager: JsonManager
) : NetworkManager {

    /**
     * Parsed once, on first use; if parsing failed it stays null and RequestBody.create receives a
     * null media type.
     */
    private val mediaType by lazy { tryToParse() }

    /**
     * The lock covers only building the Callback object; the lambda itself runs later, when OkHttp
     * calls back.
     */
    @Synchronized
    private fun createCallback(lambda: (Result<JSONObject?>) -> Unit): Callback {
        return object : Callback {
            /**
             * No HTTP response arrived: the error carries the exception text, or "" if there is
             * none, plus the request's text form parsed as JSON, which is null when that parse
             * fails.
             */
            override fun onFailure(call: Call, e: IOException) {
                try {
                    val errorMessage = e.localizedMessage ?: ""
                    lambda.invoke(
                        Result.Error(
                            errorMessage,
                            jsonManager.createJsonObject(call.request().toString())
                        )
                    )
                } catch (e: Exception) {
                    // Exceptions thrown by the caller's lambda also end up here, so they are
                    // logged rather than thrown on the OkHttp thread.
                    LogManager.log(
                        LogMessages.CREATE_CALLBACK_RESPONSE_ERROR.text,
                        call.isExecuted(),
                        e.localizedMessage
                    )
                }
            }

            override fun onResponse(call: Call, response: Response) {
                try {
                    // This is the body object's toString, not its content; only createJsonObject
                    // reads the content, and a body can be read once.
                    val responseBody = response.body.toString()
                    if (response.isSuccessful) {
                        //На запрос конфигурации придет jsonBody. Проверка не стоит.
                        val jsonBody = jsonManager.createJsonObject(response)!!
                        LogManager.log(
                            LogMessages.RESPONSE_SUCCESSFUL.text,
                            jsonBody.toString()
                        )
                        lambda.invoke(
                            Result.Success(jsonBody)
                        )
                    } else {
                        // Обрабатываем ответы с неуспешным статус кодом
                        LogManager.log(
                            LogMessages.CREATE_CALLBACK_RESPONSE_ERROR.text,
                            responseBody,
                            call
                        )
                        // An error body must also parse; when it is empty or not JSON, !! throws
                        // and the catch reports the error using the status message.
                        lambda.invoke(
                            Result.Error(
                                responseBody,
                                jsonManager.createJsonObject(response)!!
                            )
                        )
                    }
                } catch (e: Exception) {
                    // By now the body may already have been consumed by the failed parse above.
                    var responseBody: ResponseBody? = null
                    //Проверка тела на null
                    trySafety {
                        responseBody = response.body
                    }
                    val errorMessage =
                        response.message ?: LogMessages.EMPTY_STUB_WHEN_RESPONSE_IS_EMPTY.text
                    LogManager.log(
                        LogMessages.CREATE_CALLBACK_RESPONSE_ERROR.text,
                        responseBody,
                        e.localizedMessage
                    )
                    // Parses the body object's text form rather than its content, and the status
                    // message becomes the error text.
                    lambda.invoke(
                        Result.Error(
                            errorMessage,
                            jsonManager.createJsonObject(responseBody.toString())
                        )
                    )
                }
            }
        }
    }

    /**
     * Builds the shared device and app body from RequestConfigFactory; the analytics request
     * embeds it alongside the models.
     */
    @Synchronized
    @Throws(Exception::class)
    private fun creteBodyConfig(
        uniqueID: String,
        wfId: String?,
        appVersion: String,
        isTabletScreen: Boolean
    ): JSONObject {
        return RequestConfigFactory.creteBodyConfig(
            uniqueID,
            deviceManager,
            wfId,
            appVersion,
            isTabletScreen
        )
    }

    /**
     * Reports a missing configuration as an Error with an empty JSON object, without any network
     * call; exceptions from the lambda are only logged.
     */
    @Synchronized
    override fun createErrorReason(lambda: (Result<JSONObject?>) -> Unit) {
        try {
            lambda.invoke(
                Result.Error(
                    LogMessages.EMPTY_REQUEST_CONFIGURATION.text,
                    jsonManager.createJSONObject()
                )
            )
        } catch (e: Exception) {
            LogManager.log(
                LogMessages.CREATE_CUSTOM_CALLBACK_ERROR_RESPONSE.text,
                e.localizedMessage
            )
        }
    }

    override fun createErrorRequest(): Request? {
        return null
    }

    @Synchronized
    @Throws(Exception::class)
    override fun createRequestAnalyticsBuilder(
        uniqueID: String,
        wfId: String?,
        appVersion: String,
        isTabletScreen: Boolean,
        fadsUrlStatistics: String,
        models: List<AnalyticsDataModel>
    ): Request {
        // The body is analytics JSON built from the models plus the config body; factory
        // exceptions or an invalid URL propagate to the caller, as @Throws declares.
        return Request.Builder()
            .post(
                RequestBody.create(
                    mediaType,
                    RequestAnalyticsFactory.createRequestAnalytics(
                        models,
                        creteBodyConfig(uniqueID, wfId, appVersion, isTabletScreen)
                    ).toString()
                )
            )
            .url(fadsUrlStatistics).build()
    }

    @Synchronized
    @Throws(Exception::class)
    override fun createRequestConfigBuilder(
        urlConfig: String,
        uniqueID: String,
        wfId: String?,
        appVersion: String,
        isTabletScreen: Boolean
    ): Request {
        // Same shape as the analytics builder, but the body comes straight from
        // RequestConfigFactory.createRequestConfig and is posted to urlConfig.
        return Request.Builder()
            .post(
                RequestBody.create(
                    mediaType,
                    RequestConfigFactory.createRequestConfig(
                        uniqueID,
                        deviceManager,
                        wfId,
                        appVersion,
                        isTabletScreen
                    ).toString()
                )
            )
            .url(urlConfig).build()
    }

    override fun initCertificate() {
        try {
            val provider = Conscrypt.newProvider()
            // The lookup by name keeps repeated calls from inserting a second copy, and the
            // success log is written only when an insert happens.
            if (Security.getProvider(provider.name) == null) {
                // Position 1 makes Conscrypt the most preferred provider, so TLS lookups find it
                // first.
                Security.insertProviderAt(provider, 1)
                LogManager.log(LogMessages.INSERT_CERTIFICATE_OKHTTP_SUCCESS.text)
            }

        } catch (e: Exception) {
            LogManager.log(
                LogMessages.INSERT_CERTIFICATE_OKHTTP_ERROR.text,
                e.localizedMessage
            )
        }
    }

    @Synchronized
    override fun makeNewRequest(request: Request, lambda: (Result<JSONObject?>) -> Unit) {
        try {
            // If the client is null, no call is made and the lambda is never invoked, yet the
            // request is still logged below.
            val okHttpClient = NetworkModule.okHttpClient()
            val call = okHttpClient?.newCall(request)
            call?.enqueue(createCallback(lambda))
            LogManager.log(LogMessages.CONFIG_REQUEST.text, request.toString())
        } catch (e: Exception) {
            // Failures while creating or enqueuing the call are only logged; the caller's lambda
            // receives nothing in that case.
            LogManager.log(
                LogMessages.CREATE_CALLBACK_RESPONSE_ERROR.text,
                request,
                e.localizedMessage
            )
        }
    }
}
