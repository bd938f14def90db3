/*
 * Turns text that does not begin with '{' back into readable text by Base64-decoding it and
 * XOR-ing each byte with the repeating bytes of a shared key, read as UTF-8.
 */
package app.game2;

import app.game3.Constants;
import com.badlogic.gdx.utils.Base64Coder;

public class StringCrypt {
    public static String key = Constants.bundleKey;

    /**
     * A failed decode leaves an empty byte array, so the XOR step yields an empty string; any
     * later exception also ends in "".
     */
    private static String decryptString(String encoded, String key) {
        byte[] encodedBytes = new byte[0];
        try {
            encodedBytes = Base64Coder.decode(encoded);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            byte[] decrypted = xorBytes(encodedBytes, key.getBytes());
            return new String(decrypted, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    private static byte[] xorBytes(byte[] a, byte[] b) {
        // Key bytes repeat cyclically: with a 3-byte key, input byte 4 uses key byte 1 (4 % 3).
        byte[] result = new byte[a.length];
        for (int i = 0; i < a.length; i++) {
            result[i] = (byte) (a[i] ^ b[i % b.length]);
        }
        return result;
    }

    public static String decryptIfEncrypted(String text) {
        // Plain JSON starts with '{' and is returned unchanged
        if (text == null || text.isEmpty() || text.charAt(0) != '{') {
            String result = "";
            try {
                result = decryptString(text, key);
            } catch (Exception e) {
            }
            return result;
        }

        return text;
    }

}
