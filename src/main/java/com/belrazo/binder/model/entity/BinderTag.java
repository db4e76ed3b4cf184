package com.belrazo.binder.model.entity;

/** A tag of a binder: an item of type "tag" with "name" and "value". */
public class BinderTag extends EntityBase {

    public String getName() {
        return getString("name");
    }

    public String getValue() {
        return getString("value");
    }
}
