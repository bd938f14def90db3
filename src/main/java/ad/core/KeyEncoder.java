/*
 * Builds a key by Base64-encoding UTF-8 bytes twice, with NO_WRAP so that neither pass adds line
 * breaks.
 */
package ad.core;

import android.util.Base64;

import java.io.UnsupportedEncodingException;

/** Base64 of (Base64 of the first value + the second value). */
public final class KeyEncoder {
    public static String encodeKey(String nodeId, String contentName) throws UnsupportedEncodingException {
        String base64NodeId = new String(Base64.encode(nodeId.getBytes("UTF-8"), Base64.NO_WRAP), "UTF-8");
        contentName = base64NodeId + contentName;
        return new String(Base64.encode(contentName.getBytes("UTF-8"), Base64.NO_WRAP), "UTF-8");
    }
}
