/*
 * Reads a bundled raw-resource script as UTF-8 text and splices it into ad markup through
 * TemplateUtil.injectScript. injectOmidScript returns the markup unchanged when the context is
 * null, the markup is empty, or reading or injecting fails.
 */
package ad.core;

import android.content.Context;
import android.text.TextUtils;

import com.dravavo.R;

import java.io.InputStream;

public final class OmidScriptLoader {
    public static String readOmidScript(Context context) {
        try (InputStream stream = context.getResources().openRawResource(R.raw.alx_omsdk_v1)) {
            // available() is taken as the whole resource size and a single read fills the buffer;
            // the string uses only the bytes actually read.
            byte[] buffer = new byte[stream.available()];
            int read = stream.read(buffer);
            return new String(buffer, 0, read, "UTF-8");
        } catch (Exception e) {
            throw new UnsupportedOperationException("Yikes, omid resource not found", e);
        }
    }


    public static String injectOmidScript(Context context, String adm) {
        if (context == null || TextUtils.isEmpty(adm)) {
            return adm;
        }
        try {
            String script = readOmidScript(context);
            return TemplateUtil.injectScript(script, adm);
        } catch (Exception e) {
            // fall back to the unmodified markup
        }
        return adm;
    }
}
