package com.belrazo.binder.model.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * An attachment of a to-do or a transaction: an item of type "reference" with "todo_id" or
 * "transaction_id" and "file_ids", the files (or pages) it attaches. Deleted when gone from the core.
 */
public class BinderReference extends EntityBase {

    public List<EntityBase> getFiles() {
        List<EntityBase> files = new ArrayList<>();
        for (String id : getIds("file_ids")) {
            files.add(of(mObjectId, id));
        }
        return files;
    }

    public boolean isDeleted() {
        return !exists();
    }

    /** Whether a file that the reference attaches is gone. */
    public boolean isOriginalFileDeleted() {
        for (String id : getIds("file_ids")) {
            if (!read(mObjectId, id).isSuccess()) {
                return true;
            }
        }
        return false;
    }
}
