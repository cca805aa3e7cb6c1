package com.zalnera.onetimer.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * The file system path behind a Uri: a file Uri, a plain path, or a media content Uri.
 */
public class FilePathUtils {
    public static String getFilePath(Context context, Uri uri) {
        if (uri.getScheme() == null || "file".equals(uri.getScheme())) return uri.getPath();
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            return cursor != null && cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }
}
