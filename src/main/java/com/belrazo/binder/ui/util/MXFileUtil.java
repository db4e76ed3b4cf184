package com.belrazo.binder.ui.util;

import java.io.File;
import java.util.List;

public class MXFileUtil {

    /**
     * Uploads above this total (10 MB) warn that they may take a while.
     */
    static final long LARGE_UPLOAD_SIZE = 10L * 1024 * 1024;

    private MXFileUtil() {
    }

    /**
     * Whether the files together are larger than LARGE_UPLOAD_SIZE. Missing files count as empty.
     */
    public static boolean isFilesSizeLarger(List<String> paths) {
        return getTotalSize(paths) > LARGE_UPLOAD_SIZE;
    }

    static long getTotalSize(List<String> paths) {
        long total = 0;
        if (paths != null) {
            for (String path : paths) {
                if (path != null) {
                    total += new File(path).length();
                }
            }
        }
        return total;
    }
}
