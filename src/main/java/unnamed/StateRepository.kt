package unnamed

import android.content.Context
import kotlinx.coroutines.flow.Flow

/**
 * Each Flow emits Results. Collectors check the emitted type, as DialogContentCollector does.
 */
interface StateRepository {
    fun fetchState(id: String): Flow<Result<String, ResponseError>>
    fun saveState(state: StateRequest, context: Context): Flow<Result<ConsentStateEntity, ResponseError>>
    fun loadState(id: String, state: RegistrationConsentRequest, context: Context): Flow<Result<Void, ResponseError>>
}
