/*
 * Edits one to-do and the comment, attachment and activity items tied to it in its binder, and
 * relays that binder's item changes to one OnTodoProfileCallback. init must run first: it fixes
 * the to-do, its binder id and the listener, and it subscribes. subscribeReferences and
 * subscribeActivities then load the current items and switch on relaying of their changes. Each
 * write checks the binder and the to-do, writes the item, posts the chat entry and then reports to
 * the caller. It stops at the first step that reports failure.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderReference;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonResponseData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Writes the to-do item (see BinderTodo); its comments are items of type "comment" and its
 * attachments items of type "reference", each with the to-do's id under "todo_id". Chat entries,
 * each with "todo_id": 602 updated, 603 deleted, 604 assigned, 605 commented, 606 a file attached
 * or its attachment deleted ("todo_reference_id", deleted or not), 607 due date, 608 completed,
 * 609 reopened; a copy posts 600 in its binder.
 */
public class TodoProfileInteractorImpl extends InteractorBase implements TodoProfileInteractor {
    static final int FEED_TODO_UPDATED = 602;
    static final int FEED_TODO_DELETED = 603;
    static final int FEED_TODO_ASSIGNED = 604;
    static final int FEED_TODO_COMMENTED = 605;
    static final int FEED_TODO_ATTACHMENT = 606;
    static final int FEED_TODO_DUE_DATE = 607;
    static final int FEED_TODO_COMPLETED = 608;
    static final int FEED_TODO_REOPENED = 609;

    /**
     * Fixed by init. Every write and the listener read its id when they run, and mBinderId is
     * taken from its getObjectId.
     */
    private BinderTodo mTodo;
    private String mBinderId;
    private OnTodoProfileCallback mCallback;
    /**
     * Both flags stay off until subscribeReferences or subscribeActivities runs. While off,
     * changes to reference or feed items of this to-do are not relayed, and init turns both off
     * again.
     */
    private boolean mReferencesSubscribed;
    private boolean mActivitiesSubscribed;

    @Override
    public void init(BinderTodo todo, OnTodoProfileCallback callback) {
        mTodo = todo;
        mBinderId = todo.getObjectId();
        mCallback = callback;
        mReferencesSubscribed = false;
        mActivitiesSubscribed = false;
        // A null callback means stop listening: the subscription is dropped and none is made, so
        // no handler is left to call a null listener.
        if (callback == null) {
            unsubscribe();
            return;
        }
        subscribe(mBinderId, new ItemChanges(mBinderId) {
            @Override
            void onItemChange(String event, String itemId, JsonResponseData item, JsonResponseData before) {
                // Read on each event rather than captured once, so the check follows the current
                // mTodo.
                String todoId = mTodo.getId();
                if (itemId.equals(todoId)) {
                    if (DELETED.equals(event)) {
                        mCallback.onTodoDeleted();
                    } else if (UPDATED.equals(event) && onlyChanged(before, item, "reminder_time")) {
                        mCallback.onTodoReminderUpdated();
                    } else {
                        mCallback.onTodoUpdated();
                    }
                } else if (is(item, "comment", "todo_id", todoId)) {
                    // one() turns the changed item into the list the callback takes. An event that
                    // is neither created nor updated is treated as a deletion, here and in the two
                    // branches below.
                    List<BinderComment> comments = one(mBinderId, itemId, BinderComment.class);
                    if (CREATED.equals(event)) {
                        mCallback.onCommentsCreated(comments);
                    } else if (UPDATED.equals(event)) {
                        mCallback.onCommentsUpdated(comments);
                    } else {
                        mCallback.onCommentsDeleted(comments);
                    }
                } else if (mReferencesSubscribed && is(item, "reference", "todo_id", todoId)) {
                    List<BinderReference> references = one(mBinderId, itemId, BinderReference.class);
                    if (CREATED.equals(event)) {
                        mCallback.onAttachmentsCreated(references);
                    } else if (UPDATED.equals(event)) {
                        mCallback.onAttachmentsUpdated(references);
                    } else {
                        mCallback.onAttachmentsDeleted(references);
                    }
                } else if (mActivitiesSubscribed && is(item, "feed", "todo_id", todoId)) {
                    List<BinderFeed> feeds = one(mBinderId, itemId, BinderFeed.class);
                    if (CREATED.equals(event)) {
                        mCallback.onActivitiesCreated(feeds);
                    } else if (UPDATED.equals(event)) {
                        mCallback.onActivitiesUpdated(feeds);
                    } else {
                        mCallback.onActivitiesDeleted(feeds);
                    }
                }
            }
        });
    }

    @Override
    public void subscribeReferences(Interactor.Callback<List<BinderReference>> callback) {
        mReferencesSubscribed = true;
        done(callback, ItemChanges.refs(mBinderId, BinderReference.class, "type", "reference", "todo_id", mTodo.getId()));
    }

    @Override
    public void subscribeActivities(Interactor.Callback<List<BinderFeed>> callback) {
        mActivitiesSubscribed = true;
        done(callback, ItemChanges.refs(mBinderId, BinderFeed.class, "type", "feed", "todo_id", mTodo.getId()));
    }

    /** Sets the key, value pairs on the to-do when the user may write; posts feedType (0: none). */
    private void set(int feedType, Interactor.Callback<Void> callback, Object... props) {
        // The checks short-circuit in order: update is tried only once the binder and the to-do
        // pass. A false from update ends the call, so a failed write posts no feed and never
        // reaches done.
        if (refused(mBinderId, callback) || ItemChanges.missing(mTodo, callback)
                || !update(mBinderId, mTodo.getId(), callback, props)) {
            return;
        }
        // Flag and reminder changes pass 0 and so post no chat entry.
        if (feedType != 0) {
            postFeed(mBinderId, feedType, "todo_id", mTodo.getId());
        }
        done(callback, null);
    }

    @Override
    public void updateName(String name, Interactor.Callback<Void> callback) {
        set(FEED_TODO_UPDATED, callback, "name", name);
    }

    @Override
    public void updateNote(String note, Interactor.Callback<Void> callback) {
        set(FEED_TODO_UPDATED, callback, "note", note);
    }

    @Override
    public void update(String name, List<String> mentionedUserIds, String note, int marked,
                       Interactor.Callback<Void> callback) {
        // Only given values are sent: a null name, note or mention list and a negative marked are
        // left out. marked 1 sends true and any other non-negative value sends false, so marked 0
        // gives "marked", false. The update feed is posted only when name or note is given;
        // mentions or marked alone post none.
        List<Object> props = new ArrayList<>();
        if (name != null) {
            Collections.addAll(props, "name", name);
        }
        if (note != null) {
            Collections.addAll(props, "note", note);
        }
        if (mentionedUserIds != null) {
            Collections.addAll(props, "mentioned_user_ids", mentionedUserIds);
        }
        if (marked >= 0) {
            Collections.addAll(props, "marked", marked == 1);
        }
        set(name != null || note != null ? FEED_TODO_UPDATED : 0, callback, props.toArray());
    }

    @Override
    public void markCompleted(boolean completed, Interactor.Callback<Void> callback) {
        set(completed ? FEED_TODO_COMPLETED : FEED_TODO_REOPENED, callback, "completed", completed);
    }

    @Override
    public void markFlagged(boolean flagged, Interactor.Callback<Void> callback) {
        set(0, callback, "marked", flagged);
    }

    @Override
    public void assignTo(UserObject user, Interactor.Callback<Void> callback) {
        // A null user unassigns: memberId stays null and is written as assignee_id. A non-null
        // user must map to a member item of this binder, or the call fails with ERROR_NOT_FOUND
        // before anything is written.
        String memberId = user == null ? null : ItemChanges.memberIdOf(mBinderId, user);
        if (user != null && memberId == null) {
            ItemChanges.fail(callback, MxBinderSdk.ERROR_NOT_FOUND, "not a member of " + mBinderId);
            return;
        }
        if (refused(mBinderId, callback) || ItemChanges.missing(mTodo, callback)
                || !update(mBinderId, mTodo.getId(), callback, "assignee_id", memberId)) {
            return;
        }
        // The assigned member id is carried as effected_user_id; for an unassign it is null.
        postFeed(mBinderId, FEED_TODO_ASSIGNED, "todo_id", mTodo.getId(), "effected_user_id", memberId);
        done(callback, null);
    }

    @Override
    public void setDueDate(long dueDate, Interactor.Callback<Void> callback) {
        if (refused(mBinderId, callback) || ItemChanges.missing(mTodo, callback)
                || !update(mBinderId, mTodo.getId(), callback, "due_date", dueDate)) {
            return;
        }
        // Unlike the writes routed through set, the due-date entry also carries the new date.
        postFeed(mBinderId, FEED_TODO_DUE_DATE, "todo_id", mTodo.getId(), "todo_due_date", dueDate);
        done(callback, null);
    }

    @Override
    public void setReminderMe(long reminderTime, Interactor.Callback<Void> callback) {
        set(0, callback, "reminder_time", reminderTime);
    }

    @Override
    public void createComment(String text, List<String> mentionedUserIds, String mediaPath, long duration,
                              Interactor.Callback<BinderComment> callback) {
        if (refused(mBinderId, callback) || ItemChanges.missing(mTodo, callback)) {
            return;
        }
        // commenter_id is the signed-in user's member item in this binder, and updated_time is the
        // current time. The media fields are null when mediaPath is null, so a text-only comment
        // passes has_media null and media_duration null. With a path, has_media is true and the
        // duration is stored.
        String id = create(mBinderId, "comment", callback, "todo_id", mTodo.getId(), "text", text,
                "commenter_id", ItemChanges.myMemberId(mBinderId), "updated_time", System.currentTimeMillis(),
                "has_media", mediaPath != null ? true : null, "media_duration", mediaPath != null ? duration : null,
                "path", mediaPath, "mentioned_user_ids", mentionedUserIds);
        // A null id from create means the write failed; then neither the feed nor done follows.
        if (id != null) {
            postFeed(mBinderId, FEED_TODO_COMMENTED, "todo_id", mTodo.getId(), "todo_comment_id", id);
            // The caller gets a reference to the new comment by binder and item id, not the
            // written data.
            done(callback, EntityBase.ref(mBinderId, id, BinderComment.class));
        }
    }

    @Override
    public void updateComment(BinderComment comment, String text, List<String> mentionedUserIds,
                              Interactor.Callback<Void> callback) {
        // Edits go through notMine with false and deletions with true, and a true result ends the
        // call. Edits are marked modified and restamped with the current time.
        if (ItemChanges.notMine(comment, false, callback)) {
            return;
        }
        if (update(mBinderId, comment.getId(), callback, "text", text, "modified", true,
                "updated_time", System.currentTimeMillis(), "mentioned_user_ids", mentionedUserIds)) {
            done(callback, null);
        }
    }

    @Override
    public void deleteComment(BinderComment comment, Interactor.Callback<Void> callback) {
        // No chat entry is posted for edited or deleted comments, only for new ones.
        if (!ItemChanges.notMine(comment, true, callback) && delete(mBinderId, comment.getId(), callback)) {
            done(callback, null);
        }
    }

    @Override
    public void createReferences(List<? extends EntityBase> files, Interactor.Callback<Void> callback) {
        if (refused(mBinderId, callback) || ItemChanges.missing(mTodo, callback)) {
            return;
        }
        // Every file is checked before any reference is created, so a missing file stops the call
        // with nothing written.
        for (EntityBase file : files) {
            if (ItemChanges.missing(file, callback)) {
                return;
            }
        }
        // Each file gets its own reference item and its own 606 entry, so three files make three
        // references and three entries. A create returning null ends the loop without done, and
        // references made before it remain.
        for (EntityBase file : files) {
            String id = create(mBinderId, "reference", callback, "todo_id", mTodo.getId(),
                    "file_ids", Collections.singletonList(file.getId()));
            if (id == null) {
                return;
            }
            postFeed(mBinderId, FEED_TODO_ATTACHMENT, "todo_id", mTodo.getId(), "todo_reference_id", id,
                    "attached_file_ids", Collections.singletonList(file.getId()));
        }
        done(callback, null);
    }

    @Override
    public void deleteReference(BinderReference reference, Interactor.Callback<Void> callback) {
        if (!refused(mBinderId, callback) && !ItemChanges.missing(reference, callback)
                && delete(mBinderId, reference.getId(), callback)) {
            // Removal posts the same 606 code as attaching but without attached_file_ids.
            postFeed(mBinderId, FEED_TODO_ATTACHMENT, "todo_id", mTodo.getId(), "todo_reference_id",
                    reference.getId());
            done(callback, null);
        }
    }

    @Override
    public void copyTodo(UserBinder binder, Interactor.Callback<Void> callback) {
        // Permission is checked on the target binder, not the source, while the to-do must still
        // exist in its own binder.
        String target = binder.getBinderId();
        if (refused(target, callback) || ItemChanges.missing(mTodo, callback)) {
            return;
        }
        // The fields come from the stored item rather than mTodo, and only name, note, due date,
        // flag and completion are passed to newTodo.
        JsonResponseData todo = read(mBinderId, mTodo.getId());
        String id = BinderTodoListInteractorImpl.newTodo(target, callback, "name", todo.stringValueWithKey("name"),
                "note", todo.stringValueWithKey("note"), "due_date", todo.valueWithKey("due_date"),
                "marked", todo.valueWithKey("marked"), "completed", todo.valueWithKey("completed"));
        if (id != null) {
            postFeed(target, BinderTodoListInteractorImpl.FEED_TODO_ADDED, "todo_id", id, "activity_todo_id", id);
            done(callback, null);
        }
    }

    @Override
    public void deleteTodo(Interactor.Callback<Void> callback) {
        if (refused(mBinderId, callback) || ItemChanges.missing(mTodo, callback)
                || !delete(mBinderId, mTodo.getId(), callback)) {
            return;
        }
        postFeed(mBinderId, FEED_TODO_DELETED, "todo_id", mTodo.getId(), "activity_todo_id", mTodo.getId());
        done(callback, null);
    }
}
