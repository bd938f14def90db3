/*
 * Serializable list of Asset entries, which the constructor starts as an empty list.
 */
package model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Playlist implements Serializable {
    public List<Asset> items;

    public Playlist() {
        items = new ArrayList<Asset>();
    }
}
