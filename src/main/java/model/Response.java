/*
 * Serializable container for a paged result: status and error strings, a nextPage string, a
 * Playlist of assets, string tags and urls, untyped extras and a tree of categories. Each Category
 * holds MediaInfo files, Stream links and an optional Section, and a Section groups Rendition
 * entries, Group labels, a Collection2 and a TrackList. Constructors start lists empty so callers
 * can append at once, while nested objects stay null until set. Rendition carries the only
 * behaviour, a file-extension test for video.
 */
package model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Response implements Serializable {
    public String status;
    public Playlist metadata;
    public List<String> tags;
    public String requestId;
    public String nextPage;
    public String token;
    public String message;
    public String errorCode;
    public List<Category> categories;
    public List<String> urls;
    /**
     * Typed as Object, so the list accepts entries of any type and callers must cast when reading
     * them.
     */
    public List<Object> extras;

    public Response() {
        tags = new ArrayList<>();
        urls = new ArrayList<>();
        categories = new ArrayList<>();
        extras = new ArrayList<>();
    }

    /**
     * Files and links start as empty lists; section stays null until assigned.
     */
    public static class Category implements Serializable {
        public String id;
        public String name;
        public List<MediaInfo> files;
        public List<Stream> links;
        public Section section;

        public Category() {
            files = new ArrayList<>();
            links = new ArrayList<>();
        }
    }

    /**
     * Has no constructor, so attribution, label and credit start null.
     */
    public static class Stream implements Serializable {
        public String url;
        public Attribution attribution;
        public String codec;
        public Label label;
        public Credit credit;
    }

    /**
     * Items and labels start empty; bundle and group stay null until assigned.
     */
    public static class Section implements Serializable {
        public String title;
        public List<Rendition> items;
        public List<Group> labels;
        public Collection2 bundle;
        public TrackList group;

        public Section() {
            items = new ArrayList<>();
            labels = new ArrayList<>();
        }
    }

    public static class Rendition implements Serializable {
        public String fileName;
        public String url;
        public String size;
        public String bitrate;
        public String codecs;
        public String quality;
        public String label;
        public String language;

        /**
         * A null fileName returns false instead of throwing; otherwise the name is lowercased
         * first, so "Clip.MP4" becomes "clip.mp4" and matches, while "clip.mp4.txt" fails because
         * only the ending is checked.
         */
        public boolean isVideoFile(){
            if(fileName == null){
                return false;
            }else {
                String fn = fileName.toLowerCase();

                // Each token matches only as the file name's extension.
                return fn.endsWith(".mp4") ||
                        fn.endsWith(".3gp") ||
                        fn.endsWith(".webm") ||
                        fn.endsWith(".mkv") ||
                        fn.endsWith(".ts");
            }
        }
    }

    /**
     * Only items is created here; header starts null.
     */
    public static class Group implements Serializable {
        public String kind;
        public String name;
        public String id;
        public List<Label> items;
        public Attribution header;

        public Group() {
            items = new ArrayList<>();
        }
    }
}
