package unnamed

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import retrofit2.Response

private fun StateApi.executeDialogRequest(dialogUrl: String): Response<String> {
    return fetchState(dialogUrl).execute()
}

fun StateApi.dialogContent(
    url: String,
    dispatcher: CoroutineDispatcher
): Flow<Result<String>> {
    // When safeApiCall returns null, the flow completes without emitting anything.
    return flow {
        val response: Result<String>? = safeApiCall(dispatcher) { executeDialogRequest(url) }
        response?.let {
            emit(it)
        }
    }
}
