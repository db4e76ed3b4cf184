package com.belrazo.binder.model.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * An attachment of a flow: an item of type "flow_reference" with "flow_id" and "file_ids", the files
 * (or pages) it attaches. Deleted when gone from the core.
 */
public class FlowReference extends EntityBase {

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
}
