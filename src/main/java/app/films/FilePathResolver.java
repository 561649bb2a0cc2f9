/*
 * Maps a uri to a file path in three ways, tried in order: external-storage document ids are
 * joined onto the external storage directory, other content uris are looked up through the
 * resolver's _data column, and anything else returns the uri's own path part.
 */
package app.films;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;

/**
 * Turns the uri of a file opened from another app into a file path.
 */
public class FilePathResolver {

    public static String getPath(Context context, Uri uri) {
        // A storage document "primary:Download/a.mp4" lies on the external storage.
        if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
            // Index 1 is the text after the volume name, so an id with no colon throws instead of
            // returning null.
            String[] split = DocumentsContract.getDocumentId(uri).split(":");
            return Environment.getExternalStorageDirectory() + "/" + split[1];
        }
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            Cursor cursor = context.getContentResolver().query(uri, new String[]{"_data"}, null, null, null);
            try {
                if (cursor != null && cursor.moveToFirst()) {
                    return cursor.getString(cursor.getColumnIndexOrThrow("_data"));
                }
            } finally {
                // Closed in finally, so the cursor is released both on the early return and on an
                // exception.
                if (cursor != null) cursor.close();
            }
            return null;
        }
        return uri.getPath();
    }
}
