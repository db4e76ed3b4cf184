package com.belrazo.binder.model.entity;

import java.util.List;

/** A saved checklist: an item of type "checklist_template" with "name" and "tasks" (their names). */
public class ChecklistTemplate extends EntityBase {

    public String getName() {
        return getString("name");
    }

    public List<String> getTasks() {
        return getIds("tasks");
    }
}
