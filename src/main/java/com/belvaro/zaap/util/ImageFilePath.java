/*
 * Turns a picked image URI into a path the uploader can open. A file URI gives its path directly,
 * and content and document URIs are resolved through the storage or media providers. When that
 * lookup yields nothing, the content is copied into the cache folder and the path of the copy is
 * returned. The result is null only when both the lookup and the copy fail.
 */
package com.belvaro.zaap.util;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Finds the file path behind a picked image's URI. A content URI with no file behind it (a cloud
 * or downloads provider) is read into a file in the cache folder, whose path is given instead.
 */
public class ImageFilePath {

    public static String getPath(Context context, Uri uri) {

        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }

        // A null from findPath means no known file backs the URI, which sends it to the copy.
        String path = findPath(context, uri);
        return path != null ? path : copyToCache(context, uri);
    }

    private static String findPath(Context context, Uri uri) {

        if (DocumentsContract.isDocumentUri(context, uri)) {
            // Document ids look like "primary:DCIM/a.jpg" or "image:42".
            String[] split = DocumentsContract.getDocumentId(uri).split(":");

            if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
                // Only the primary volume is mapped; a document on any other volume returns null
                // below and is copied instead.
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
                    // An id such as "image:42" becomes a query for row 42 of the image collection.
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

    private static String copyToCache(Context context, Uri uri) {
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            if (in == null) {
                return null;
            }
            // createTempFile adds a unique part to the name, so repeated picks never overwrite
            // each other's copies.
            File file = File.createTempFile("picked", ".jpg", context.getCacheDir());
            try (OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                // read returns -1 at the end of the stream, and the loop stops there; n is never 0
                // for this non-empty buffer.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            }
            return file.getAbsolutePath();
        } catch (IOException e) {
            return null;
        }
    }

    private static String getDataColumn(Context context, Uri uri) {
        String[] projection = {MediaStore.MediaColumns.DATA};
        Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                // getColumnIndex gives -1 when the provider has no DATA column, and that case
                // falls through to null.
                if (index >= 0) {
                    return cursor.getString(index);
                }
            }
        } finally {
            // The cursor is closed on every path, including the early return inside the try.
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }
}
