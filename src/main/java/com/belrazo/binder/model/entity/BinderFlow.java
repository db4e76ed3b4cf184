package com.belrazo.binder.model.entity;

import java.util.List;

/**
 * A flow, the thread around an item of the binder: an item of type "flow" (see {@link AbsTodo}) with
 * "base_object_id" (the item it is about), "base_object_type", "todo_id" and "todo_flag" when it
 * carries a to-do, and "bookmarked". Its checklists are the items of type "checklist" with its id
 * under "flow_id"; its attachments the items of type "flow_reference".
 */
public class BinderFlow extends AbsTodo {

    @Override
    protected String kind() {
        return "flow";
    }

    public EntityBase getBaseObject() {
        String id = getString("base_object_id");
        return id == null ? null : of(mObjectId, id);
    }

    public int getBaseObjectType() {
        return getInt("base_object_type");
    }

    public BinderTodo getTodo() {
        return getRef("todo_id", BinderTodo.class);
    }

    public boolean hasTodoFlag() {
        return getBoolean("todo_flag");
    }

    public boolean isBookmarked() {
        return getBoolean("bookmarked");
    }

    public int getChecklistCount() {
        return children("checklist", "flow_id", BinderChecklist.class).size();
    }

    public int getTotalCommentCount() {
        return getCommentCount();
    }

    @Override
    public List<FlowReference> getReferences() {
        return children("flow_reference", "flow_id", FlowReference.class);
    }
}
