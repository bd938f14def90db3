package com.almedex.fadskit.sdk.common;

/**
 * A call made on an SDK object once that object exists.
 */
public interface SafeCallFunctionParameter<T> {

    void run(T sdk);
}
