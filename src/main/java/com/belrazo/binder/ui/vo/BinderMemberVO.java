/*
 * Keeps a BinderMember's ids through EntityVO and converts back by handing a new BinderMember to
 * the inherited to().
 */
package com.belrazo.binder.ui.vo;

import com.belrazo.binder.model.entity.BinderMember;

/** A {@link BinderMember} by its ids. */
public class BinderMemberVO extends EntityVO {

    public void copyFrom(BinderMember entity) {
        copyIds(entity);
    }

    public BinderMember toBinderMember() {
        return to(new BinderMember());
    }
}
