/*
 * A checked exception that holds either a plain message or a wrapped cause whose message it
 * copies.
 */
package app.error;

public class ChainedException extends Exception {
    private Throwable cause;

    public ChainedException(String message) {
        super(message);
    }

    @Override
    public Throwable getCause() {
        // Returns null when the exception was built from a message alone.
        return cause;
    }

    public ChainedException(Throwable cause) {
        super(cause.getMessage());
        this.cause = cause;
    }
}
