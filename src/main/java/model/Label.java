/*
 * Serializable wrapper for one text string, used for thumbnails, stream labels and group items.
 */
package model;

import java.io.Serializable;

public class Label implements Serializable {
    public String text;
}
