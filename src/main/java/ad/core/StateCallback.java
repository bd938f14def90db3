/*
 * Reports readiness or a failure message, on top of the inherited lifecycle callbacks.
 */
package ad.core;

public interface StateCallback extends LifecycleListener {

    void onReady();

    void onFailure(String error);

}
