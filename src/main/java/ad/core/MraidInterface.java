/*
 * Declares the native calls an ad's MRAID script can make: actions without a result, such as
 * close, expand or open, string getters for state, and supports for feature checks.
 */
package ad.core;

/**
 * The MRAID calls that an ad's JavaScript makes on the native side.
 */
public interface MraidInterface {
    void close();

    void createCalendarEvent(String eventJSON);

    void expand();

    void expand(String url);

    String getCurrentAppOrientation();

    String getCurrentPosition();

    String getDefaultPosition();

    String getLocation();

    String getMaxSize();

    String getPlacementType();

    String getScreenSize();

    void onOrientationPropertiesChanged(String props);

    void open(String url);

    void playVideo(String url);

    void storePicture(String url);

    boolean supports(String feature);

    void unload();
}
