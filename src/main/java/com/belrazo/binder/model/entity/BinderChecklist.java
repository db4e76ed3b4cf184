package com.belrazo.binder.model.entity;

/** A checklist of a flow: an item of type "checklist" with "flow_id" and "name". */
public class BinderChecklist extends EntityBase {

    public String getName() {
        return getString("name");
    }
}
