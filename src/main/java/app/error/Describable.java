package app.error;

/**
 * Instance which describes itself.
 */
public interface Describable {
    /**
     * @return human readable description.
     */
    String describe();
}
