// Stand-in for the RenlaRix ad SDK's service registry (the SDK can't be had here): called members
// only. Registered services are started by requireAllServices, each once until it is reset.
package com.renlarix.sdk.service

abstract class RenlaRixService {
    var isInitialized = false
        private set

    abstract fun initServiceImpl(completeAction: (service: RenlaRixService, success: Boolean) -> Unit)

    abstract fun resetImpl()

    fun require() {
        if (!isInitialized) initServiceImpl { _, success -> isInitialized = success }
    }

    fun reset() {
        resetImpl()
        isInitialized = false
    }
}

object RenlaRixServices {
    private val services = mutableListOf<RenlaRixService>()

    fun registerServices(list: List<RenlaRixService>) {
        list.filterNot { it in services }.forEach { services += it }
    }

    fun requireAllServices() {
        services.toList().forEach { it.require() }
    }
}
