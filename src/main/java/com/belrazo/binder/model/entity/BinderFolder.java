package com.belrazo.binder.model.entity;

/**
 * A folder of a binder: an item of type "folder" with "name", "folder_type" (10 the e-mail folder),
 * "sign_folder", "folder_id" (its parent; none at the top) and "created_time".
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

    public long getCreatedTime() {
        return getLong("created_time");
    }

    public boolean isSignFolder() {
        return getBoolean("sign_folder");
    }
}
