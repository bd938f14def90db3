package com.moloco.sdk.acm.http

import io.ktor.client.HttpClient

/**
 * Main entry point of the Acm Http library.
 * It provides singletons for certain services.
 *
 * Before the `AcmHttp` library singleton is used, [configure] must be called to init it before sending any data.
 */
object AcmHttp {
    private lateinit var httpClient: HttpClient
    private lateinit var apiUrl: String
    /**
     * Built once, on first getService call, from the values set then. Calling it before configure
     * throws, since the lateinit fields are unset.
     */
    private val service: HttpExecutor by lazy { HttpExecutorImpl(httpClient, apiUrl) }

    /**
     * Initialize the minimum parameters needed for this library.
     * Only the first call takes effect.
     *
     * @param httpClient HttpClient the used http client
     * @param apiUrl String the url of the api used in the network.
     */
    fun configure(httpClient: HttpClient, apiUrl: String) {
        // Only httpClient is checked because apiUrl is always assigned with it, so later calls
        // never replace either value.
        if (!this::httpClient.isInitialized) {
            this.httpClient = httpClient
            this.apiUrl = apiUrl
        }
    }

    /**
     * Fetches the configured `HttpExecutor` singleton.
     */
    fun getService(): HttpExecutor = service
}
