// Stand-in for androidx.lifecycle.ViewModel and viewModelScope (AndroidX lifecycle-viewmodel, served
// only by Google's Maven): called members only. Each view model has one scope on the main thread,
// as the real one has.
package androidx.lifecycle

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

abstract class ViewModel {
    internal val scope: CoroutineScope by lazy { CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate) }
}

val ViewModel.viewModelScope: CoroutineScope
    get() = scope
