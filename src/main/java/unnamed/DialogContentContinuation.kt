/*
 * Fetches a consent dialog's HTML as a cold Flow: each collection runs the blocking Retrofit call
 * through safeApiCall on the given dispatcher and emits one result, or nothing when safeApiCall
 * returns null.
 */
package unnamed

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import retrofit2.Response

private fun ConsentApi.executeDialogRequest(dialogUrl: String): Response<String> {
    return getConsentHtml(dialogUrl).execute()
}

fun ConsentApi.dialogContent(
    url: String,
    dispatcher: CoroutineDispatcher
): Flow<Result<String, ResponseError>> {
    return flow {
        val response: Result<String, ResponseError>? = safeApiCall(dispatcher) { executeDialogRequest(url) }
        response?.let {
            emit(it)
        }
    }
}
