package com.belrazo.binder.ui.vo;

import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.InnerBinder;

/**
 * A {@link BinderObject} by its ids. The inner object id is set for an {@link InnerBinder} (the
 * binder behind a UserBinder), so that one comes back as an InnerBinder.
 */
public class BinderObjectVO extends EntityVO {
    private String innerObjectId;

    public String getInnerObjectId() {
        return innerObjectId;
    }

    public void setInnerObjectId(String innerObjectId) {
        this.innerObjectId = innerObjectId;
    }

    public void copyFrom(BinderObject binder) {
        copyIds(binder);
        innerObjectId = binder instanceof InnerBinder ? binder.getObjectId() : null;
    }

    public BinderObject toBinderObject() {
        if (innerObjectId != null) {
            InnerBinder inner = new InnerBinder();
            inner.setObjectId(innerObjectId);
            return inner;
        }
        return to(new BinderObject());
    }
}
