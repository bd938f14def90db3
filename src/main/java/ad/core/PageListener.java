/*
 * Callbacks reporting start and finish, overall and per URL, plus errors.
 */
package ad.core;

public interface PageListener {

    public void onStart();

    public void onStartUrl( String url );

    public void onFinish();

    public void onFinishUrl( String url);

    public void onError();
}
