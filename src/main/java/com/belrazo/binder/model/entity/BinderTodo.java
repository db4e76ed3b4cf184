package com.belrazo.binder.model.entity;

import java.util.List;

/** A to-do: an item of type "todo" (see {@link AbsTodo}) with "creator_id" (a member). */
public class BinderTodo extends AbsTodo {

    @Override
    protected String kind() {
        return "todo";
    }

    public BinderMember getCreator() {
        return getRef("creator_id", BinderMember.class);
    }

    public boolean isDeleted() {
        return !exists();
    }

    @Override
    public List<BinderReference> getReferences() {
        return children("reference", "todo_id", BinderReference.class);
    }
}
