/*
 * Categories an initialization failure is sorted into, ending with an Unknown fallback.
 */
package com.moloco.sdk.internal.services.init;

public enum InitError {
   RequestTimeout,
   UnknownHostHttpError,
   HttpSocketError,
   HttpSslError,
   PersistentHttpUnavailableError,
   Unknown
}
