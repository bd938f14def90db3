/*
 * Posts a session request to the state API and emits the result as a ConsentStateEntity. The store
 * falls back to Google exactly as it does for registration. The call is built first and only
 * executed inside safeApiCall. On success, every "write" action's value is parsed as a JSON string
 * map. The maps are merged into one, and later keys overwrite earlier ones. Errors are re-emitted
 * unchanged, while a null result or a null body emits nothing.
 */
package unnamed

import android.content.Context
import com.dalmelio.xcmp.data.state.remote.Store
import com.google.gson.Gson
import kotlinx.coroutines.flow.FlowCollector

internal class StateFetchCoroutine(
    private val repository: StateRepository2,
    private val context: Context,
    private val stateRequest: StateRequest,
) {
    suspend fun fetchState(flowCollector: FlowCollector<Result<ConsentStateEntity, ResponseError>>) {
        val userId = repository.getUserIdUseCase()
        val packageName = AppInfoUtils.getPackageName(context)
        // Falls back to Google when no store has been set yet
        val store = synchronized(StateCacheHolder.lock) {
            if (StateCacheHolder.cachedStore == null) {
                StateCacheHolder.cachedStore = Store.GOOGLE
            }
            StateCacheHolder.cachedStore ?: Store.GOOGLE
        }
        val response = repository
            .stateApi
            .postSession(
                userId = userId,
                bundleId = packageName,
                store = store.value(),
                body = stateRequest
            )

        when (val result = safeApiCall(repository.dispatcher) { response.execute() }) {
            is Result.Success -> {
                // A successful call with an empty body ends the fetch without emitting.
                val it = result.data ?: return
                val status = it.status
                val gdprApplies = it.gdprApplies
                val dialogUri = it.dialogUri
                val actions = it.actions

                val ignoreVendors = HashMap<String, Any>()
                // One malformed write value clears the whole map, including entries parsed before
                // it. For example, a valid action followed by bad JSON yields null vendors.
                runCatching {
                    actions?.forEach {
                        if (it?.type == "write") {
                            ignoreVendors.putAll(
                                Gson().fromJson<Map<String, String>>(it.value, MapTypeToken().type)
                            )
                        }
                    }
                }
                    .onFailure { ignoreVendors.clear() }

                // An empty map is passed as null. For example, no write actions, or only failed
                // ones, give null here.
                val entity = ConsentStateEntity(
                    status,
                    gdprApplies,
                    dialogUri,
                    if (ignoreVendors.isEmpty()) null else ignoreVendors
                )
                flowCollector.emit(Result.Success(entity))
            }

            is Result.Error -> flowCollector.emit(result)
            // A null result from safeApiCall leaves the collector without a value.
            null -> {}
        }
    }
}
