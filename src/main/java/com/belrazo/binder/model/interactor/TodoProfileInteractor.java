package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderReference;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserObject;

import java.util.List;

/**
 * One to-do: its name, note, state, dates, assignee, comments and attachments. mentionedUserIds:
 * the users named in a text (a comment keeps them as "mentioned_user_ids").
 */
public interface TodoProfileInteractor {

    /**
     * Hears the to-do's changes and its comments' from init, its attachments' once
     * subscribeReferences ran and its activities' (the chat entries about it) once
     * subscribeActivities ran. A change of the reminder alone is told as onTodoReminderUpdated.
     */
    interface OnTodoProfileCallback {
        void onCommentsCreated(List<BinderComment> comments);

        void onCommentsUpdated(List<BinderComment> comments);

        void onCommentsDeleted(List<BinderComment> comments);

        void onActivitiesCreated(List<BinderFeed> activities);

        void onActivitiesUpdated(List<BinderFeed> activities);

        void onActivitiesDeleted(List<BinderFeed> activities);

        void onAttachmentsCreated(List<BinderReference> attachments);

        void onAttachmentsUpdated(List<BinderReference> attachments);

        void onAttachmentsDeleted(List<BinderReference> attachments);

        void onTodoUpdated();

        void onTodoDeleted();

        void onTodoReminderUpdated();
    }

    void init(BinderTodo todo, OnTodoProfileCallback callback);

    void subscribeReferences(Interactor.Callback<List<BinderReference>> callback);

    void subscribeActivities(Interactor.Callback<List<BinderFeed>> callback);

    void updateName(String name, Interactor.Callback<Void> callback);

    void updateNote(String note, Interactor.Callback<Void> callback);

    /** Sets what is not null (marked: 0 or 1, -1 unchanged). */
    void update(String name, List<String> mentionedUserIds, String note, int marked, Interactor.Callback<Void> callback);

    void markCompleted(boolean completed, Interactor.Callback<Void> callback);

    void markFlagged(boolean flagged, Interactor.Callback<Void> callback);

    /** user: a member of the to-do's binder (or the user of one), null for none. */
    void assignTo(UserObject user, Interactor.Callback<Void> callback);

    void setDueDate(long dueDate, Interactor.Callback<Void> callback);

    void setReminderMe(long reminderTime, Interactor.Callback<Void> callback);

    /** A text comment, or a voice one when mediaPath is given (its duration in ms). */
    void createComment(String text, List<String> mentionedUserIds, String mediaPath, long duration,
                       Interactor.Callback<BinderComment> callback);

    void updateComment(BinderComment comment, String text, List<String> mentionedUserIds,
                       Interactor.Callback<Void> callback);

    void deleteComment(BinderComment comment, Interactor.Callback<Void> callback);

    /** Attaches each of the files or pages. */
    void createReferences(List<? extends EntityBase> files, Interactor.Callback<Void> callback);

    void deleteReference(BinderReference reference, Interactor.Callback<Void> callback);

    /** Makes a copy of the to-do in binder. */
    void copyTodo(UserBinder binder, Interactor.Callback<Void> callback);

    void deleteTodo(Interactor.Callback<Void> callback);

    void cleanup();
}
