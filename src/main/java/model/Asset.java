/*
 * Serializable record for one asset; size is held as text, not as a number.
 */
package model;

import java.io.Serializable;

public class Asset implements Serializable {
    public String name;
    public String url;
    public String checksum;
    public String mimeType;
    public String size;
}
