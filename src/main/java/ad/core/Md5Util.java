package ad.core;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

/**
 * MD5 utility class.
 */
public class Md5Util {
    
    /**
     * Calculate MD5 hash of the given input string.
     *
     * @param input The string to hash
     * @return The MD5 hash as uppercase hexadecimal string. Returns empty string if hashing fails.
     */
    public static String md5(String input) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.reset();
            // Bytes use the platform default charset, and a null input throws rather than
            // returning the empty string.
            md.update(input.getBytes());
            byte[] result = md.digest();
            return toHex(result);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Convert byte array to hexadecimal string representation.
     *
     * @param buf The byte array to convert
     * @return Uppercase hexadecimal string
     */
    private static String toHex(byte[] buf) {
        StringBuilder sb = new StringBuilder(buf.length * 2);
        for (byte b : buf) {
            // Each byte always gives two digits, high nibble first, so 0x0A becomes "0A", not "A".
            sb.append(Integer.toHexString((b & 0xF0) >>> 4));
            sb.append(Integer.toHexString(b & 0x0F));
        }
        return sb.toString().toUpperCase(Locale.US);
    }
}
