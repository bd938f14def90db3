/*
 * Serializable wrapper for one name string, referenced from MediaInfo, Stream and Collection2.
 */
package model;

import java.io.Serializable;

public class Credit implements Serializable {
    public String name;
}
