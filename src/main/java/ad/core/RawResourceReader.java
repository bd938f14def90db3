package ad.core;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * Util for raw resources
 *
 */
public class RawResourceReader {

    /**
     * Helper to read from a raw resource into a string.
     *
     * @param context Context for accessing the resources
     * @param resourceId Resource ID of the raw item to read
     * @return the string read
     */
    public static String readRawResource(Context context, int resourceId) {
        // A null context gives null instead of an exception.
        if(context == null) {
            return null;
        }

        InputStream inputStream = null;
        try {
            inputStream = context.getResources().openRawResource(resourceId);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte buf[] = new byte[8 * 1024];
            int bytesRead = -1;
            while ((bytesRead = inputStream.read(buf)) != -1) {
                out.write(buf, 0, bytesRead);
            }
            return out.toString("UTF-8");
        } catch (Exception e) {
            Logger2.error( LogConfig.LogCategory.MARK, "AlxAssetUtil", e);
        } finally {
            // Runs on success and failure; inputStream is still null if opening the resource
            // threw.
            CommonUtils.closeQuietly(inputStream);
        }
        return null;
    }
}
