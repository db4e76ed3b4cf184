package com.belrazo.binder.model.entity;

/** An element drawn on a page: an item of type "element" with "page_id". */
public class BinderPageElement extends EntityBase {

    public BinderPage getPage() {
        return getRef("page_id", BinderPage.class);
    }
}
