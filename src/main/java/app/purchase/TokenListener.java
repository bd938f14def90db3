/*
 * Declares a callback that receives one string value.
 */
package app.purchase;

public interface TokenListener {
    void onValue(String value);
}
