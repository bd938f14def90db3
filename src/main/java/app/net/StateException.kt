/*
 * Illegal-state exception that carries only the message passed in.
 */
package app.net

class StateException(
    message: String
) : IllegalStateException(message)
