package com.belrazo.binder.model.entity;

/** A contact of the signed-in user: an item of type "contact" under MxBinderSdk.USERS with "unique_id" and "org_id". */
public class UserContact extends EntityBase {

    public String getUniqueId() {
        return getString("unique_id");
    }

    public String getOrgId() {
        return getString("org_id");
    }
}
