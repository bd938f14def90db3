/*
 * Builds and caches the OkHttpClient that okHttpClient() returns, with 60-second read and write
 * timeouts and an interceptor that marks every request as JSON. A body-level HTTP logger is added
 * only if the repository's log flag is on when the client is first built. That logger checks the
 * same flag again for every line, so it writes to LogManager only while logging stays on.
 */
package com.almedex.fadskit.sdk.injection

import com.almedex.fadskit.sdk.common.toJsonString
import com.almedex.fadskit.sdk.logs.LogManager
import com.almedex.fadskit.sdk.logs.LogMessages
import java.util.concurrent.TimeUnit
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

class NetworkModule private constructor() {
    companion object {
        /**
         * Stays null until the first okHttpClient() call. After that, every call returns the same
         * instance and it is never rebuilt.
         */
        private var okHttpClient: OkHttpClient? = null

        fun okHttpClient(): OkHttpClient? {
            if (okHttpClient == null) {
                // With no service locator or repository yet, this falls back to false, and the
                // cached client is then built without the logging interceptor.
                val isLogEnabled = FadsKitServiceLocator.serviceLocator
                    ?.fadsKitRepository()
                    ?.isLogEnabled() ?: false
                okHttpClient = if (isLogEnabled) {
                    // The logging interceptor is added before the request interceptor, so it sees
                    // each request before the Content-Type header is set on it.
                    OkHttpClient.Builder()
                        .addInterceptor(provideHttpLoggingInterceptorBody())
                        .addInterceptor(provideRequestInterceptor())
                        .readTimeout(60, TimeUnit.SECONDS)
                        .writeTimeout(60, TimeUnit.SECONDS)
                        .build()
                } else {
                    OkHttpClient.Builder()
                        .addInterceptor(provideRequestInterceptor())
                        .readTimeout(60, TimeUnit.SECONDS)
                        .writeTimeout(60, TimeUnit.SECONDS)
                        .build()
                }
            }
            return okHttpClient
        }

        private fun provideHttpLoggingInterceptorBody(): HttpLoggingInterceptor {
            return HttpLoggingInterceptor(logger).apply {
                level = HttpLoggingInterceptor.Level.BODY
            }
        }

        private val logger = object : HttpLoggingInterceptor.Logger {
            override fun log(message: String) {
                val repository = FadsKitServiceLocator.serviceLocator?.fadsKitRepository()
                if (repository != null && repository.isLogEnabled()) {
                    try {
                        LogManager.log(
                            LogMessages.OKHTTP_INTERCEPTER_MESSAGES.text,
                            message.toJsonString()
                        )
                    } catch (e: Exception) {
                        // This runs when toJsonString or the first log call throws. The raw
                        // message and the exception's text are logged instead.
                        LogManager.log(
                            LogMessages.OKHTTP_INTERCEPTER_MESSAGES_ERROR.text,
                            message,
                            e.localizedMessage
                        )
                    }
                }
            }
        }

        private fun provideRequestInterceptor(): Interceptor {
            return Interceptor { chain ->
                val original = chain.request()
                // header() replaces any Content-Type value the request already carries instead of
                // adding a second one.
                val requestBuilder = original.newBuilder()
                    .header("Content-Type", "application/json")
                val request = requestBuilder.build()
                chain.proceed(request)
            }
        }
    }
}
