package com.belrazo.binder.ui.util;

import android.net.Uri;
import android.text.TextUtils;

import java.io.File;

public class ImagePathUtil {

    private ImagePathUtil() {
    }

    /**
     * A text that names its scheme ("content://...", "file://...", "http://...") is parsed as is;
     * anything else is taken as a local file path.
     */
    public static Uri toUri(String path) {
        if (TextUtils.isEmpty(path)) {
            return Uri.EMPTY;
        }
        if (path.contains("://")) {
            return Uri.parse(path);
        }
        return Uri.fromFile(new File(path));
    }
}
