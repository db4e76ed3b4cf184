/*
 * Keeps a BinderFlow's ids through EntityVO and converts back by handing a new BinderFlow to to().
 */
package com.belrazo.binder.ui.vo;

import com.belrazo.binder.model.entity.BinderFlow;

/** A {@link BinderFlow} by its ids. */
public class BinderFlowVO extends EntityVO {

    public void copyFrom(BinderFlow entity) {
        copyIds(entity);
    }

    public BinderFlow toBinderFlow() {
        return to(new BinderFlow());
    }
}
