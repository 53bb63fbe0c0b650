/*
 * Turns an image Uri into a File: file: paths are used directly, and every other scheme is queried
 * through the content resolver.
 */
package com.vellalix.nature.photo.frame.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

public class FileUtils {

    /**
     * A file: URI gives its own path. A content: URI is looked up through the content resolver's
     * image data column. Returns null when no path is found.
     */
    public static File getFile(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return new File(uri.getPath());
        }
        String path = null;
        // Asks only for the image data column; a provider without that column makes
        // getColumnIndexOrThrow throw.
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor != null) {
            // An empty cursor leaves path null, so null is returned.
            if (cursor.moveToFirst()) {
                path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            }
            cursor.close();
        }
        return path == null ? null : new File(path);
    }
}
