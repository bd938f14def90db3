/*
 * Two constants, error and exception, named in lowercase as declared.
 */
package app.analytics;

public enum ErrorType {
    error, exception
}
