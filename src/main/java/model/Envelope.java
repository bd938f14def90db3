/*
 * Serializable result container holding status, id and token strings, a Playlist of assets, string
 * tags and urls, and categories as Folder objects. Each Folder lists MediaInfo items and may carry
 * a Block that joins a TrackList with a Collection2. Constructors start every list empty, while
 * metadata and block stay null until assigned.
 */
package model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Envelope implements Serializable {
    public String status;
    public String requestId;
    public String token;
    public Playlist metadata;
    public List<String> tags;
    public List<Folder> categories;
    public List<String> urls;
    public String message;

    public Envelope() {
        tags = new ArrayList<>();
        categories = new ArrayList<>();
        urls = new ArrayList<>();
    }

    public static class Folder implements Serializable {
        public String name;
        public String id;
        public List<MediaInfo> items;
        public Block block;

        public Folder() {
            items = new ArrayList<>();
        }
    }

    /**
     * Has no constructor, so both feed and bundle start null.
     */
    public static class Block implements Serializable {
        public TrackList feed;
        public Collection2 bundle;
    }
}
