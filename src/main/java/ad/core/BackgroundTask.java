/*
 * A BaseTask whose background step only reports a null result to its listener and returns null.
 */
package ad.core;

public class BackgroundTask extends BaseTask {

    public BackgroundTask(Callback listener) {
        super(listener);
    }

    @Override
    protected String doInBackground(Object... args) {
        super.interstitialListener.onResult(null);
        return null;
    }

}
