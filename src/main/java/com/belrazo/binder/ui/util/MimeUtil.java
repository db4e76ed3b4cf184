package com.belrazo.binder.ui.util;

import android.text.TextUtils;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * File kinds by name extension.
 */
public class MimeUtil {

    private static final Set<String> IMAGE_EXTENSIONS = new HashSet<>(Arrays.asList(
            "jpg", "jpeg", "png", "gif", "bmp", "webp", "heic", "heif"));

    /** Documents the server turns into pages. */
    private static final Set<String> PAGE_EXTENSIONS = new HashSet<>(Arrays.asList(
            "pdf", "doc", "docx", "xls", "xlsx", "ppt", "pptx", "rtf", "txt", "odt", "ods", "odp",
            "pages", "numbers", "key", "csv", "tif", "tiff"));

    private MimeUtil() {
    }

    /**
     * The lower-case extension after the last dot, or "" when there is none.
     */
    public static String getExtension(String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            return "";
        }
        int dot = fileName.lastIndexOf('.');
        if (dot < 0 || dot == fileName.length() - 1 || fileName.indexOf('/', dot) >= 0) {
            return "";
        }
        return fileName.substring(dot + 1).toLowerCase(Locale.US);
    }

    /**
     * Takes an extension (as getExtension returns it) or a whole file name.
     */
    public static boolean isImageFile(String extension) {
        return IMAGE_EXTENSIONS.contains(toExtension(extension));
    }

    public static boolean isSupportFiletypeInBelrazoPageResource(CharSequence fileName) {
        return fileName != null && PAGE_EXTENSIONS.contains(toExtension(fileName.toString()));
    }

    private static String toExtension(String nameOrExtension) {
        if (TextUtils.isEmpty(nameOrExtension)) {
            return "";
        }
        return nameOrExtension.indexOf('.') >= 0 ? getExtension(nameOrExtension)
                : nameOrExtension.toLowerCase(Locale.US);
    }
}
