/*
 * Serializable description of one media item, mixing plain strings with Attribution, Label and
 * Credit objects that start null.
 */
package model;

import java.io.Serializable;

public class MediaInfo implements Serializable {
    public String title;
    public String id;
    public String url;
    public Attribution attribution;
    public Label thumbnail;
    public String description;
    public Credit credit;
}
