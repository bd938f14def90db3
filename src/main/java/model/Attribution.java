/*
 * Serializable pair of author and license strings, referenced from media, stream and group
 * entries.
 */
package model;

import java.io.Serializable;

public class Attribution implements Serializable {
    public String author;
    public String license;
}
