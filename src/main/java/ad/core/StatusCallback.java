/*
 * Receives either an error code with message, or configuration values.
 */
package ad.core;

public interface StatusCallback {

    void onError(int errorCode, String message);
    void onResult(int enable, int reportFrequency, String serverDomain);

}
