/*
 * Reads an advertising identifier string from a system content provider, taking only the value
 * column of the first row.
 */
package ad.core;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

public class VivoIdReader {
    private Context context;
    private boolean fetched = false;
    String oaid = null;

    public VivoIdReader(Context context) {
        this.context = context;
    }

    public String readOaid() {
        String oaid = null;
        Uri uri = Uri.parse("content://com.vivo.vms.IdProvider/IdentifierId/OAID");
        Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
        // A null cursor, as returned when no provider answers the URI, yields null, and an empty
        // cursor also yields null.
        if (cursor == null) {
            return oaid;
        }

        while (cursor.moveToNext()) {
            oaid = cursor.getString(cursor.getColumnIndex("value"));
            // The break keeps only the first row's value.
            break;
        }

        cursor.close();

        return oaid;
    }
}
