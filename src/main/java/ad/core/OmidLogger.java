/*
 * Logs under the OMIDLIB tag. Debug lines appear only when OmidConfig.DEBUG is true, and errors
 * are also logged whenever an exception is given.
 */
package ad.core;

import android.text.TextUtils;
import android.util.Log;

public final class OmidLogger
{
    public static void logDebug( String msg )
    {
        if ( OmidConfig.DEBUG && !TextUtils.isEmpty(msg) )
            Log.i("OMIDLIB", msg);
    }

    public static void logError( String msg, Exception ex )
    {
        if ( ((OmidConfig.DEBUG && !TextUtils.isEmpty(msg)) || ( ex != null)) ) {
            Log.e("OMIDLIB", msg, ex);
        }
    }
}
