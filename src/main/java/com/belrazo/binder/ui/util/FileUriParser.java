/*
 * Turns files into URIs and content URIs into local file paths. For a file URI, uriToCacheFilepath
 * returns its own path; for other content it takes a name from getDisplayName, copies the stream
 * into the app's cache folder under that name, and closes both streams on every path out.
 */
package com.belrazo.binder.ui.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.text.TextUtils;

import com.belrazo.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUriParser {

    private static final String TAG = "FileUriParser";

    private FileUriParser() {
    }

    public static Uri fileToUri(Context context, File file) {
        return Uri.fromFile(file);
    }

    /**
     * A local path for the content: a file URI gives its own path; other content is copied into
     * the app's cache folder under its display name. Returns null when it cannot be read.
     */
    public static String uriToCacheFilepath(Context context, Uri uri) {
        if (context == null || uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        ContentResolver resolver = context.getContentResolver();
        // A copy with the same name as an earlier one overwrites it in the cache folder.
        File target = new File(context.getCacheDir(), getDisplayName(resolver, uri));
        InputStream in = null;
        OutputStream out = null;
        try {
            in = resolver.openInputStream(uri);
            if (in == null) {
                return null;
            }
            out = new FileOutputStream(target);
            byte[] buffer = new byte[8192];
            int n;
            // Copies in 8 KB chunks until read reports the end of the stream with -1.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return target.getAbsolutePath();
        } catch (IOException | SecurityException e) {
            Log.e(TAG, "uriToCacheFilepath: cannot copy {}", uri);
            return null;
        } finally {
            // Runs on every path out, including the early return when no stream opens; close skips
            // a null stream.
            close(in);
            close(out);
        }
    }

    private static String getDisplayName(ContentResolver resolver, Uri uri) {
        String name = null;
        Cursor cursor = null;
        try {
            // Only the display-name column is asked for, so it is read at index 0.
            cursor = resolver.query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                name = cursor.getString(0);
            }
        } catch (RuntimeException e) {
            // not a provider that knows display names
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Falls back in order: the provider's display name, then the URI's last path segment, then
        // "file_" plus the current milliseconds.
        if (TextUtils.isEmpty(name)) {
            name = uri.getLastPathSegment();
        }
        if (TextUtils.isEmpty(name)) {
            name = "file_" + System.currentTimeMillis();
        }
        // Keeps only the last path part, e.g. "a/b/report.pdf" becomes "report.pdf", so the copy
        // lands directly in the cache folder.
        return new File(name).getName();
    }

    private static void close(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                // nothing left to do
            }
        }
    }
}
