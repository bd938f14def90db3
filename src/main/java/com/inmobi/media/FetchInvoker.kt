package com.inmobi.media

/**
 * a function which returns the result of ConfigProvider.f()
 */
class FetchInvoker(
    private val provider: ConfigProvider
) : () -> Any? {
    /**
     * Calls provider.f() on every invocation; nothing is cached here.
     */
    override fun invoke(): Any? {
        return provider.f()
    }
}
