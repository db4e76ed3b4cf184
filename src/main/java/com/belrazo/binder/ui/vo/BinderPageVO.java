package com.belrazo.binder.ui.vo;

import com.belrazo.binder.model.entity.BinderPage;

/** A {@link BinderPage} by its ids. */
public class BinderPageVO extends EntityVO {

    public void copyFrom(BinderPage entity) {
        copyIds(entity);
    }
}
