package com.belvaro.zaap.util;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/**
 * Finds the file path behind a picked image's URI, or null when it has none.
 */
public class ImageFilePath {

    public static String getPath(Context context, Uri uri) {

        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }

        if (DocumentsContract.isDocumentUri(context, uri)) {
            // Document ids look like "primary:DCIM/a.jpg" or "image:42".
            String[] split = DocumentsContract.getDocumentId(uri).split(":");

            if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
                if ("primary".equalsIgnoreCase(split[0]) && split.length > 1) {
                    return Environment.getExternalStorageDirectory() + "/" + split[1];
                }
            } else if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                Uri contentUri = null;
                if ("image".equals(split[0])) {
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(split[0])) {
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                }
                if (contentUri != null && split.length > 1) {
                    return getDataColumn(context, ContentUris.withAppendedId(contentUri, Long.parseLong(split[1])));
                }
            }
            return null;
        }

        if ("content".equalsIgnoreCase(uri.getScheme())) {
            return getDataColumn(context, uri);
        }

        return null;
    }

    private static String getDataColumn(Context context, Uri uri) {
        String[] projection = {MediaStore.MediaColumns.DATA};
        Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                if (index >= 0) {
                    return cursor.getString(index);
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }
}
