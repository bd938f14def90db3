package app.reflect2;

/**
 * Checked exception that wraps lower-level reflection failures, keeping the original cause.
 */
public class ReflectionException extends Exception {

	/**
	 * Creates a new reflection exception with a cause.
	 *
	 * @param msg the error message.
	 * @param e   the cause of this exception.
	 */
	public ReflectionException(String msg, Throwable e) {
		super(msg, e);
	}

}
