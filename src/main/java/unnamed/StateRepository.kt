package unnamed

import android.content.Context
import kotlinx.coroutines.flow.Flow

/**
 * Results are untyped Flows. Collectors check the emitted type, as DialogContentCollector does.
 */
interface StateRepository {
    fun fetchState(id: String): Flow<*>?
    fun saveState(state: StateRequest, context: Context): Flow<*>?
    fun loadState(id: String, state: RegistrationConsentRequest, context: Context): Flow<*>?
}
