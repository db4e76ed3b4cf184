package com.belrazo.binder.model.entity;

/**
 * A folder of a binder: an item of type "folder" with "name", "folder_type" (10 the e-mail folder),
 * "sign_folder" and "folder_id" (its parent; none at the top).
 */
public class BinderFolder extends EntityBase {

    public String getName() {
        return getString("name");
    }

    public BinderFolder getParent() {
        return getRef("folder_id", BinderFolder.class);
    }

    public int getType() {
        return getInt("folder_type");
    }

    public boolean isSignFolder() {
        return getBoolean("sign_folder");
    }
}
