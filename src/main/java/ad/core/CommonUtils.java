/*
 * Static helpers for URL checks and encoding, file replacement, charset parsing from a
 * Content-Type value, quiet closing and redirect-code tests, all of which return false, null or an
 * empty string on bad input rather than throwing.
 */
package ad.core;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class CommonUtils {

    public static boolean isHttpUrl(String url){
        if(isBlank(url)){
            return false;
        }

        return url.toLowerCase().startsWith("http");
    }

    public static boolean deleteFile(File file) {
        if (file != null && file.exists() && file.isFile()) {
            return file.delete();
        }

        return false;
    }

    public static String urlEncode(String source) {
        String result = "";
        // Null, empty or whitespace-only input returns "" without being encoded.
        if (source != null && source.trim().length() >= 1) {
            try {
                result = URLEncoder.encode(source, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    public static File replaceFile(File source, File target) throws IOException {
        // If the source is missing, the target is returned unchanged; if the rename fails, the
        // target is deleted, so callers must check that the returned file exists.
        if (source.exists()) {
            if (target.exists() && target.isFile()) {
                target.delete();
            }

            target.createNewFile();
            if (!source.renameTo(target)) {
                target.delete();
            }
        }

        return target;
    }

    public static boolean isEqualSafe(Object object1, Object object2) {
        // Two nulls count as equal; a null first argument with a non-null second is unequal.
        return object1 == object2 || object1 != null && object1.equals(object2);
    }

    public static String extractCharset(String contentType) {
        if (contentType == null) {
            return null;
        } else {
            try {
                // For "text/html; charset=utf-8" this returns "utf-8", and any text after the
                // value is kept; input ending in "charset" throws on the substring and yields
                // null.
                if (contentType.contains("charset")) {
                    // skip "charset" and the one separator character after it
                    return contentType.substring(contentType.indexOf("charset") + 7 + 1);
                } else {
                    return null;
                }
            } catch (Exception e) {
                return null;
            }
        }
    }

    public static String fetchIfHttp(String url) {
        if (!isHttpUrl(url)) {
            return null;
        }

        // Despite the name, nothing is fetched: http(s) URLs return Md5Util.md5 of the URL text
        // and anything else returns null.
        return Md5Util.md5(url);
    }

    public static File getOrCreateFile(String directoryName, String fileName) {
        String filePath = directoryName + "/" + fileName;
        File fileDir = new File(directoryName);
        if (!fileDir.exists()) {
            fileDir.mkdirs();
        }

        File file = new File(filePath);
        // An existing file at the path is deleted and not recreated, so the returned File names a
        // path that is free to be written.
        if (file.exists() && file.isFile()) {
            file.delete();
        }

        return file;
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception e) {/* empty */
            }
        }
    }

    public static boolean isBlank(String tagName) {
        return tagName == null || tagName.trim().length() < 1;
    }

    public static boolean isRedirectCode(int tagName) {
        // Integer division maps 300 to 399 to 3, so for example 302 is a redirect and 400 is not.
        return tagName / 100 == 3;
    }
}
