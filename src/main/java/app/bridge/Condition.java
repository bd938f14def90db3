/*
 * Declares one no-argument boolean check, so a lambda can supply it.
 */
package app.bridge;

public interface Condition {

    boolean condition();

}
