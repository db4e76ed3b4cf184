package com.belrazo.binder.model.entity;

/** An element drawn on a page: an item of type "element" with "page_id" and its drawing, "svg". */
public class BinderPageElement extends EntityBase {

    public String getSvg() {
        return getString("svg");
    }

    public BinderPage getPage() {
        return getRef("page_id", BinderPage.class);
    }
}
