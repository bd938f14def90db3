/*
 * Serializable list of Track entries, which the constructor starts empty rather than null.
 */
package model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TrackList implements Serializable {
    public List<Track> tracks;

    public TrackList() {
        this.tracks = new ArrayList<>();
    }
}
