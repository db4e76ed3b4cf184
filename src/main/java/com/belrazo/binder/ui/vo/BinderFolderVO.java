/*
 * Keeps a BinderFolder's ids through EntityVO and converts back by handing a new BinderFolder to
 * the inherited to().
 */
package com.belrazo.binder.ui.vo;

import com.belrazo.binder.model.entity.BinderFolder;

/** A {@link BinderFolder} by its ids. */
public class BinderFolderVO extends EntityVO {

    public void copyFrom(BinderFolder entity) {
        copyIds(entity);
    }

    public BinderFolder toBinderFolder() {
        return to(new BinderFolder());
    }
}
