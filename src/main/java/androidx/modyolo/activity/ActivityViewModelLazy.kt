package androidx.modyolo.activity

import androidx.annotation.MainThread
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelLazy
import androidx.lifecycle.ViewModelProvider

/**
 * Lazily get a [ViewModel] associated with this activity.
 *
 * [VM] is the type of the ViewModel. The [factoryProducer] param can be supplied to
 * allow usages of ViewModel subclasses with a non-empty constructor. The
 * [ViewModelProvider.Factory] returned by this [factoryProducer] will be used as
 * the [ViewModelProvider.Factory] argument to the [ViewModelProvider] that powers
 * this delegate. By default the activity's default [ViewModelProvider.Factory] is used.
 *
 * * **Do not access this from a lambda passed into `super` constructors**
 * as it will not be
 * initialized prior to your lambda being invoked. If you need to use it in a
 * lambda passed to a `super` constructor, hoist the `by viewModels()` call to a member property.
 *
 * A [factoryProducer] can be supplied to override the default [ViewModelProvider.Factory]
 * given to [ViewModelProvider].
 */

@MainThread
@Suppress("unused")
inline fun <reified VM : ViewModel> ComponentActivity.viewModels(
    noinline factoryProducer: (() -> ViewModelProvider.Factory)? = null
): Lazy<VM> {
    // With no factoryProducer, the activity's default factory is used, and it is read only when
    // the ViewModel is first requested.
    val factoryPromise = factoryProducer ?: {
        defaultViewModelProviderFactory
    }

    // The store and factory are read on the first access of the returned Lazy; after that the same
    // ViewModel instance is returned.
    return ViewModelLazy(VM::class, { viewModelStore }, factoryPromise)
}
