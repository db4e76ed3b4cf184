package com.belrazo.binder.ui.vo;

import com.belrazo.binder.model.entity.BinderTransaction;

/** A {@link BinderTransaction} by its ids. */
public class BinderTransactionVO extends EntityVO {

    public void copyFrom(BinderTransaction entity) {
        copyIds(entity);
    }
}
