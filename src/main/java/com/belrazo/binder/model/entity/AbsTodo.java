package com.belrazo.binder.model.entity;

import java.util.List;

/**
 * What a to-do and a flow share: "name", "note", "created_time", "due_date", "reminder_time",
 * "order_number", "sequence", "completed", "marked", "assignee_id" (a member), "original_feed_id";
 * their comments are the items of type "comment", and their attachments the references, with the
 * item's id under "&lt;kind&gt;_id" ("todo_id", "flow_id").
 */
public abstract class AbsTodo extends EntityBase {

    /** The kind of the item: "todo" or "flow". */
    protected abstract String kind();

    public String getBinderId() {
        return mObjectId;
    }

    public String getName() {
        return getString("name");
    }

    public String getNote() {
        return getString("note");
    }

    public long getCreatedTime() {
        return getLong("created_time");
    }

    public long getDueDate() {
        return getLong("due_date");
    }

    public long getReminderTime() {
        return getLong("reminder_time");
    }

    public int getOrderNumber() {
        return getInt("order_number");
    }

    public long getSequence() {
        return getLong("sequence");
    }

    public boolean isCompleted() {
        return getBoolean("completed");
    }

    public boolean isMarked() {
        return getBoolean("marked");
    }

    public BinderMember getAssignee() {
        return getRef("assignee_id", BinderMember.class);
    }

    public BinderFeed getOriginalFeed() {
        return getRef("original_feed_id", BinderFeed.class);
    }

    public int getCommentCount() {
        return children("comment", kind() + "_id", BinderComment.class).size();
    }

    public abstract List<? extends EntityBase> getReferences();
}
