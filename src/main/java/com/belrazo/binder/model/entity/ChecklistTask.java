package com.belrazo.binder.model.entity;

/** A task of a checklist: an item of type "task" with "checklist_id", "name" and "completed". */
public class ChecklistTask extends EntityBase {

    public String getName() {
        return getString("name");
    }

    public boolean isCompleted() {
        return getBoolean("completed");
    }
}
