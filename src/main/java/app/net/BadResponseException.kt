/*
 * Exception reporting a bad response and quoting its cached text.
 */
package app.net

import response.Response

open class BadResponseException(
    @Transient
    private val response: Response,
    cachedResponseText: String
) : IllegalStateException(
    "Bad response: $response. Text: \"$cachedResponseText\""
)
