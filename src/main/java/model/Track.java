/*
 * Serializable entry with title, url and language strings, collected by TrackList.
 */
package model;

import java.io.Serializable;

public class Track implements Serializable {
    public String title;
    public String url;
    public String language;
}
