package com.belrazo.binder.ui.util;

import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.sdk.R;

import java.io.File;
import java.util.Collections;
import java.util.List;

/**
 * The limits of what a user may upload or add. The largest file is the integer resource
 * util_max_upload_file_size_mb, which a host can override.
 */
public class UserCapUtil {

    /** The error code the server gives when a binder is full (too many members). */
    public static final int ERROR_BINDER_LIMITATION = 413;

    private UserCapUtil() {
    }

    /**
     * Whether the file is over the upload limit; if so the user is told.
     */
    public static boolean checkFileSize(String path) {
        return path != null && checkFileSize(Collections.singletonList(path));
    }

    /**
     * Whether any of the files is over the upload limit; if so the user is told, naming the first.
     */
    public static boolean checkFileSize(List<String> paths) {
        if (paths == null) {
            return false;
        }
        int maxMb = ApplicationDelegate.getInteger(R.integer.util_max_upload_file_size_mb);
        long max = maxMb * 1024L * 1024L;
        for (String path : paths) {
            File file = path == null ? null : new File(path);
            if (file != null && file.length() > max) {
                MXAlertDialog.showAlert(ApplicationDelegate.getContext(),
                        ApplicationDelegate.getString(R.string.util_file_too_large, file.getName(), maxMb), null);
                return true;
            }
        }
        return false;
    }

    /**
     * Tells the user when a request failed because the binder reached its limit.
     */
    public static void checkBinderLimitationErrorCode(int errorCode) {
        if (errorCode == ERROR_BINDER_LIMITATION) {
            MXAlertDialog.showAlert(ApplicationDelegate.getContext(),
                    ApplicationDelegate.getString(R.string.util_binder_limit_reached), null);
        }
    }
}
