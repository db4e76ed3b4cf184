package com.belrazo.binder.ui.util;

import com.belrazo.binder.model.entity.BinderReference;

public class BinderReferenceUtil {

    private BinderReferenceUtil() {
    }

    /**
     * The name of the first file (or page) the attachment holds; "" when there is none.
     */
    public static String getFileName(BinderReference reference) {
        return reference == null ? "" : FlowReferenceUtil.getFileName(reference.getFiles());
    }
}
