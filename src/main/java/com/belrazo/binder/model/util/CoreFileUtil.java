package com.belrazo.binder.model.util;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.sdk.R;

/** File helpers of the model. */
public final class CoreFileUtil {

    private CoreFileUtil() {
    }

    /** The name without its last extension ("a.b.pdf" gives "a.b"). */
    public static String getFileNameNoExtend(String name) {
        if (name == null) {
            return null;
        }
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    /** The icon of the file's kind: a web link (first page of type 20 or 60), or any other file. */
    public static int getFileTypeIcon(BinderFile file, boolean large) {
        BinderPage page = file.getFirstPage();
        if (page != null && (page.getType() == 20 || page.getType() == 60)) {
            return R.drawable.file_type_url_large;
        }
        return large ? R.drawable.file_type_default_large : R.drawable.file_type_default;
    }
}
