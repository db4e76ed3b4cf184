package com.belrazo.binder.ui.util;

import android.text.TextUtils;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.FlowReference;

import java.util.List;

public class FlowReferenceUtil {

    private FlowReferenceUtil() {
    }

    /**
     * The name of the first file (or page) the flow's attachment holds; "" when there is none.
     */
    public static String getFileName(FlowReference reference) {
        return reference == null ? "" : getFileName(reference.getFiles());
    }

    /**
     * The first entity's name, or for a nameless page or file the default name of the page.
     */
    static String getFileName(List<? extends EntityBase> files) {
        if (files == null || files.isEmpty() || files.get(0) == null) {
            return "";
        }
        EntityBase entity = files.get(0);
        String name = BinderPageUtil.getPageName(entity);
        if (TextUtils.isEmpty(name)) {
            if (entity instanceof BinderPage) {
                name = BinderPageUtil.getDefaultFileName((BinderPage) entity);
            } else if (entity instanceof BinderFile) {
                name = BinderPageUtil.getDefaultFileName(((BinderFile) entity).getFirstPage());
            }
        }
        return name;
    }
}
