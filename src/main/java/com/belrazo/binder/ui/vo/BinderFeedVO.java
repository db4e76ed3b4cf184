/*
 * Keeps a BinderFeed's ids through EntityVO and converts back by handing a new BinderFeed to the
 * inherited to().
 */
package com.belrazo.binder.ui.vo;

import com.belrazo.binder.model.entity.BinderFeed;

/** A {@link BinderFeed} by its ids. */
public class BinderFeedVO extends EntityVO {

    public void copyFrom(BinderFeed entity) {
        copyIds(entity);
    }

    public BinderFeed toBinderFeed() {
        return to(new BinderFeed());
    }
}
