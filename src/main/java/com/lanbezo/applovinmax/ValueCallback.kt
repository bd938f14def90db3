package com.lanbezo.applovinmax

/**
 * Functional interface that accepts a value
 * */
fun interface ValueCallback<T> {
    /**
     * Receives the delivered value; being a fun interface, it accepts lambdas.
     */
    fun accept(value: T)
}
