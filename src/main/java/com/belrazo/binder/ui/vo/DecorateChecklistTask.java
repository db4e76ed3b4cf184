package com.belrazo.binder.ui.vo;

import com.belrazo.binder.model.entity.ChecklistTask;

import java.util.List;

/**
 * A task row of the checklist screen: a task of the core (TYPE_TASK, wrapped) or one typed in and not
 * created yet (TYPE_NEW), with the name and the mentioned users to send for it.
 */
public class DecorateChecklistTask {
    public static final int TYPE_TASK = 0;
    public static final int TYPE_NEW = 1;

    private final int type;
    private ChecklistTask task;
    private String taskName;
    private List<String> mentionedUserIds;

    public DecorateChecklistTask(int type) {
        this.type = type;
    }

    /** The task as a row; its name is taken now and changes only through setTaskName. */
    public static DecorateChecklistTask wrap(ChecklistTask task) {
        DecorateChecklistTask decorated = new DecorateChecklistTask(TYPE_TASK);
        decorated.task = task;
        decorated.taskName = task.getName();
        return decorated;
    }

    public int getType() {
        return type;
    }

    /** The task of the core, or null for a new one. */
    public ChecklistTask getTask() {
        return task;
    }

    public String getTaskName() {
        return taskName;
    }

    public void setTaskName(String taskName) {
        this.taskName = taskName;
    }

    public List<String> getMentionedUserIds() {
        return mentionedUserIds;
    }

    public void setMentionedUserIds(List<String> mentionedUserIds) {
        this.mentionedUserIds = mentionedUserIds;
    }
}
