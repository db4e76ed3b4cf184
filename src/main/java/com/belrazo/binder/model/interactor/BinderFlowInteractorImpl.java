/*
 * Edits one flow of a binder and relays the binder's item changes that concern it to up to four
 * listeners. init stores the flow, its binder id and the listeners, then registers one ItemChanges
 * handler on the binder. Each subscribe call either turns on a flag or, for tasks, records a
 * checklist id; the handler checks these before routing a change, and the call returns the
 * matching items now. The write methods check permission and that the flow exists, change the
 * stored items, post chat entries, and call done only when every step succeeded. cleanup clears
 * the flags and the task checklist id again.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.BinderChecklist;
import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderReference;
import com.belrazo.binder.model.entity.ChecklistTask;
import com.belrazo.binder.model.entity.ChecklistTemplate;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.FlowReference;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonResponseData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Writes the flow item (see BinderFlow). Its attachments are items of type "flow_reference", its
 * checklists items of type "checklist" (each with "flow_id") and their tasks items of type "task"
 * ("checklist_id"); its activities are the feeds with its id under "flow_id". A flow made a to-do
 * carries a to-do item ("todo_id", which has the flow's id under "flow_id"). Chat entries, each
 * with "flow_id" and "activity_flow_id": 622 due date, 624 assigned, 625 completed, 626 reopened,
 * 627 made a to-do, 628 no more one, and for an attachment ("flow_reference_id", its file under
 * "attached_file_ids") 640 on a comment, 641 a file, 642 a page, 645 a binder, 646 a signature
 * file, 647 anything else; and for a
 * checklist ("checklist_id") 650 added, 660 updated, 670 removed. A checklist task has "name" and
 * "completed". The binder's saved checklists are its items of type "checklist_template".
 */
public class BinderFlowInteractorImpl extends InteractorBase implements BinderFlowInteractor {
    /**
     * Chat entry types posted by set, assignTo, makeTodo and postChecklistFeed. The attachment
     * types 640 to 647 are chosen in attachmentFeedType instead.
     */
    static final int FEED_FLOW_DUE_DATE = 622;
    static final int FEED_FLOW_ASSIGNED = 624;
    static final int FEED_FLOW_COMPLETED = 625;
    static final int FEED_FLOW_REOPENED = 626;
    static final int FEED_FLOW_TODO_ADDED = 627;
    static final int FEED_FLOW_TODO_DELETED = 628;
    static final int FEED_CHECKLIST_ADDED = 650;
    static final int FEED_CHECKLIST_UPDATED = 660;
    static final int FEED_CHECKLIST_REMOVED = 670;

    /**
     * The handler and every write read mBinderId, which init takes from the flow's getObjectId.
     * Every item written here therefore lands in the flow's own binder.
     */
    private BinderFlow mFlow;
    private String mBinderId;
    private OnBinderFlowCallback mFlowCallback;
    private OnFlowActivityCallback mActivityCallback;
    private OnFlowChecklistCallback mChecklistCallback;
    private OnChecklistTaskCallback mTaskCallback;
    /**
     * Each flag gates one branch of the change handler. Until the matching subscribe call sets it,
     * changes of that kind are dropped even when the listener is set.
     */
    private boolean mFlowSubscribed;
    private boolean mReferencesSubscribed;
    private boolean mActivitiesSubscribed;
    private boolean mChecklistsSubscribed;
    /**
     * This is the one checklist whose tasks are relayed. A later subscribeChecklistTasks replaces
     * it, so only the latest checklist's tasks reach the task listener.
     */
    private String mTaskChecklistId;

    @Override
    public void init(BinderFlow flow, OnBinderFlowCallback flowCallback, OnFlowActivityCallback activityCallback,
                     OnFlowChecklistCallback checklistCallback, OnChecklistTaskCallback taskCallback) {
        mFlow = flow;
        mBinderId = flow.getObjectId();
        mFlowCallback = flowCallback;
        mActivityCallback = activityCallback;
        mChecklistCallback = checklistCallback;
        mTaskCallback = taskCallback;
        // Re-initialising resets every subscription, so callers must call the subscribe methods
        // again after init.
        mFlowSubscribed = mReferencesSubscribed = mActivitiesSubscribed = mChecklistsSubscribed = false;
        mTaskChecklistId = null;
        // When no listener is given, init unsubscribes and returns without registering a handler.
        if (flowCallback == null && activityCallback == null && checklistCallback == null && taskCallback == null) {
            unsubscribe();
            return;
        }
        // The branches are tried in order and only the first match fires, so a change to the flow
        // item itself is never also taken as a to-do, reference or feed change. Example: a created
        // item of type "feed" with the flow's id under "flow_id" reaches onActivitiesCreated only
        // if an activity listener is set and subscribeActivities has been called.
        subscribe(mBinderId, new ItemChanges(mBinderId) {
            @Override
            void onItemChange(String event, String itemId, JsonResponseData item, JsonResponseData before) {
                // The flow's id is read from mFlow at each change, since the handler is called
                // long after init returns.
                String flowId = mFlow.getId();
                if (mFlowCallback != null && mFlowSubscribed && itemId.equals(flowId)) {
                    // Any event on the flow item other than deleted, created included, is reported
                    // as an update.
                    if (DELETED.equals(event)) {
                        mFlowCallback.onBinderFlowDeleted();
                    } else {
                        mFlowCallback.onBinderFlowUpdated();
                    }
                } else if (mFlowCallback != null && mFlowSubscribed && UPDATED.equals(event)
                        && is(item, "todo", "flow_id", flowId)) {
                    mFlowCallback.onFlowTodoUpdated();
                } else if (mFlowCallback != null && mReferencesSubscribed && is(item, "flow_reference", "flow_id", flowId)) {
                    // Each listener call receives the list built from the single changed item id.
                    List<FlowReference> references = one(mBinderId, itemId, FlowReference.class);
                    if (CREATED.equals(event)) {
                        mFlowCallback.onFlowAttachmentsCreated(references);
                    } else if (UPDATED.equals(event)) {
                        mFlowCallback.onFlowAttachmentsUpdated(references);
                    } else {
                        mFlowCallback.onFlowAttachmentsDeleted(references);
                    }
                } else if (mActivityCallback != null && mActivitiesSubscribed && is(item, "feed", "flow_id", flowId)) {
                    List<BinderFeed> feeds = one(mBinderId, itemId, BinderFeed.class);
                    if (CREATED.equals(event)) {
                        mActivityCallback.onActivitiesCreated(feeds);
                    } else if (UPDATED.equals(event)) {
                        mActivityCallback.onActivitiesUpdated(feeds);
                    } else {
                        mActivityCallback.onActivitiesDeleted(feeds);
                    }
                } else if (mChecklistCallback != null && mChecklistsSubscribed && is(item, "checklist", "flow_id", flowId)) {
                    List<BinderChecklist> checklists = one(mBinderId, itemId, BinderChecklist.class);
                    if (CREATED.equals(event)) {
                        mChecklistCallback.onChecklistsCreated(checklists);
                    } else if (UPDATED.equals(event)) {
                        mChecklistCallback.onChecklistsUpdated(checklists);
                    } else {
                        mChecklistCallback.onChecklistsDeleted(checklists);
                    }
                } else if (mTaskCallback != null && is(item, "task", "checklist_id", mTaskChecklistId)) {
                    List<ChecklistTask> tasks = one(mBinderId, itemId, ChecklistTask.class);
                    if (CREATED.equals(event)) {
                        mTaskCallback.onChecklistTasksCreated(tasks);
                    } else if (UPDATED.equals(event)) {
                        mTaskCallback.onChecklistTasksUpdated(tasks);
                    } else {
                        mTaskCallback.onChecklistTasksDeleted(tasks);
                    }
                }
            }
        });
    }

    /**
     * Only the flow item itself is watched here. done is skipped when missing reports that the
     * flow is gone, but the flag stays set.
     */
    @Override
    public void subscribe(Interactor.Callback<Void> callback) {
        mFlowSubscribed = true;
        if (!ItemChanges.missing(mFlow, callback)) {
            done(callback, null);
        }
    }

    @Override
    public void subscribeActivities(Interactor.Callback<List<BinderFeed>> callback) {
        mActivitiesSubscribed = true;
        // The list holds every feed whose "flow_id" is this flow. Later changes to such feeds come
        // through the handler.
        done(callback, ItemChanges.refs(mBinderId, BinderFeed.class, "type", "feed", "flow_id", mFlow.getId()));
    }

    @Override
    public void subscribeChecklists(Interactor.Callback<List<BinderChecklist>> callback) {
        mChecklistsSubscribed = true;
        done(callback, ItemChanges.refs(mBinderId, BinderChecklist.class, "type", "checklist", "flow_id", mFlow.getId()));
    }

    @Override
    public void subscribeChecklistTasks(BinderChecklist checklist, Interactor.Callback<List<ChecklistTask>> callback) {
        // Points the task branch of the handler at this checklist's id, then returns its current
        // tasks.
        mTaskChecklistId = checklist.getId();
        done(callback, ItemChanges.refs(mBinderId, ChecklistTask.class, "type", "task", "checklist_id", mTaskChecklistId));
    }

    @Override
    public void subscribeReferences(Interactor.Callback<List<FlowReference>> callback) {
        mReferencesSubscribed = true;
        done(callback, ItemChanges.refs(mBinderId, FlowReference.class, "type", "flow_reference", "flow_id", mFlow.getId()));
    }

    /** Sets the key, value pairs on the flow when the user may write; posts feedType (0: none). */
    private boolean set(int feedType, Interactor.Callback<Void> callback, Object... props) {
        // The permission and existence checks come first, and the chat entry is posted only after
        // the update succeeded, so a refused or failed write leaves no entry. Each failing case
        // returns false, and the caller then skips done. Example: setCompleted(true) calls
        // set(625, ...), which writes "completed" true and posts entry 625 with the flow id under
        // both "flow_id" and "activity_flow_id".
        if (refused(mBinderId, callback) || ItemChanges.missing(mFlow, callback)
                || !update(mBinderId, mFlow.getId(), callback, props)) {
            return false;
        }
        if (feedType != 0) {
            postFeed(mBinderId, feedType, "flow_id", mFlow.getId(), "activity_flow_id", mFlow.getId());
        }
        return true;
    }

    @Override
    public void update(String name, List<String> mentionedUserIds, String note, boolean marked,
                       Interactor.Callback<Void> callback) {
        // Type 0 means editing the name, note and marked flag posts no chat entry.
        if (set(0, callback, "name", name, "note", note, "marked", marked)) {
            done(callback, null);
        }
    }

    @Override
    public void makeTodo(boolean todo, String name, List<String> mentionedUserIds, Interactor.Callback<Void> callback) {
        if (refused(mBinderId, callback) || ItemChanges.missing(mFlow, callback)) {
            return;
        }
        String todoId = read(mBinderId, mFlow.getId()).stringValueWithKey("todo_id");
        boolean hasTodo = todoId != null && read(mBinderId, todoId) != null;
        if (todo && hasTodo) {
            if (!update(mBinderId, todoId, callback, "name", name)) {
                return;
            }
        } else if (todo) {
            todoId = BinderTodoListInteractorImpl.newTodo(mBinderId, callback, "name", name, "flow_id", mFlow.getId());
            if (todoId == null) {
                return;
            }
        } else if (hasTodo && !delete(mBinderId, todoId, callback)) {
            return;
        }
        if (set(todo ? FEED_FLOW_TODO_ADDED : FEED_FLOW_TODO_DELETED, callback, "todo_flag", todo, "name", name,
                "todo_id", todo ? todoId : null)) {
            done(callback, null);
        }
    }

    @Override
    public void setCompleted(boolean completed, Interactor.Callback<Void> callback) {
        if (set(completed ? FEED_FLOW_COMPLETED : FEED_FLOW_REOPENED, callback, "completed", completed)) {
            done(callback, null);
        }
    }

    @Override
    public void setBookmarked(boolean bookmarked, Interactor.Callback<Void> callback) {
        // Unlike the other flow edits, this one does not go through refused and posts no chat
        // entry.
        if (!ItemChanges.missing(mFlow, callback) && update(mBinderId, mFlow.getId(), callback, "bookmarked", bookmarked)) {
            done(callback, null);
        }
    }

    @Override
    public void setDueDate(long dueDate, Interactor.Callback<Void> callback) {
        if (set(FEED_FLOW_DUE_DATE, callback, "due_date", dueDate)) {
            done(callback, null);
        }
    }

    @Override
    public void setReminderMe(long reminderTime, Interactor.Callback<Void> callback) {
        // The reminder is written through set with type 0, so it passes the same checks but leaves
        // no chat entry.
        if (set(0, callback, "reminder_time", reminderTime)) {
            done(callback, null);
        }
    }

    @Override
    public void assignTo(UserObject user, Interactor.Callback<Void> callback) {
        // A null user unassigns: memberId stays null and "assignee_id" is cleared. A non-null user
        // with no member item in the binder fails with not found before any permission check.
        String memberId = user == null ? null : ItemChanges.memberIdOf(mBinderId, user);
        if (user != null && memberId == null) {
            ItemChanges.fail(callback, MxBinderSdk.ERROR_NOT_FOUND, "not a member of " + mBinderId);
            return;
        }
        if (refused(mBinderId, callback) || ItemChanges.missing(mFlow, callback)
                || !update(mBinderId, mFlow.getId(), callback, "assignee_id", memberId)) {
            return;
        }
        // Unlike the entries set posts, the assigned entry also carries the member under
        // "effected_user_id".
        postFeed(mBinderId, FEED_FLOW_ASSIGNED, "flow_id", mFlow.getId(), "activity_flow_id", mFlow.getId(),
                "effected_user_id", memberId);
        done(callback, null);
    }

    @Override
    public void updateTextMessage(BinderComment comment, String text, String richText, List<String> mentionedUserIds,
                                  Interactor.Callback<Void> callback) {
        // notMine gets false here and true in deleteTextMessage. The edit also stamps "modified"
        // and the current time under "updated_time".
        if (!ItemChanges.notMine(comment, false, callback) && update(mBinderId, comment.getId(), callback,
                "text", text, "rich_text", richText, "modified", true, "updated_time", System.currentTimeMillis(),
                "mentioned_user_ids", mentionedUserIds)) {
            done(callback, null);
        }
    }

    @Override
    public void deleteTextMessage(BinderComment comment, Interactor.Callback<Void> callback) {
        if (!ItemChanges.notMine(comment, true, callback) && delete(mBinderId, comment.getId(), callback)) {
            done(callback, null);
        }
    }

    @Override
    public void createReferences(List<BinderFile> files, List<BinderPage> pages, Interactor.Callback<Void> callback) {
        if (refused(mBinderId, callback) || ItemChanges.missing(mFlow, callback)) {
            return;
        }
        // Files are attached before pages, each in the order given. A null list counts as empty.
        List<EntityBase> attached = new ArrayList<>();
        if (files != null) {
            attached.addAll(files);
        }
        if (pages != null) {
            attached.addAll(pages);
        }
        // Every entity is checked before any reference is created, so a missing one fails the call
        // with nothing written.
        for (EntityBase entity : attached) {
            if (ItemChanges.missing(entity, callback)) {
                return;
            }
        }
        // The type is computed once, from the flow's base item, and shared by every attachment
        // entry of this call.
        int feedType = attachmentFeedType();
        // Each entity gets one reference item and one chat entry. A failure midway returns at
        // once, so the references already made stay and done is not called.
        for (EntityBase entity : attached) {
            String id = create(mBinderId, "flow_reference", callback, "flow_id", mFlow.getId(),
                    "file_ids", Collections.singletonList(entity.getId()));
            if (id == null) {
                return;
            }
            postFeed(mBinderId, feedType, "flow_id", mFlow.getId(), "flow_reference_id", id,
                    "attached_file_ids", Collections.singletonList(entity.getId()));
        }
        done(callback, null);
    }

    /** The chat entry type of an attachment, by the kind of item the flow is about. */
    private int attachmentFeedType() {
        // Reads "base_object_id" from the stored flow, then the "type" of that item. A flow with
        // no base id, or whose base item is gone, gets the empty kind and so 647. Example: a flow
        // about a page item gives 642.
        String baseId = read(mBinderId, mFlow.getId()).stringValueWithKey("base_object_id");
        JsonResponseData base = baseId == null ? null : read(mBinderId, baseId);
        String kind = base == null ? "" : base.stringValueWithKey("type");
        switch (kind) {
            case "comment":
                return 640;
            case "file":
                return 641;
            case "page":
                return 642;
            case "binder":
                return 645;
            case "signature_file":
                return 646;
            default:
                return 647;
        }
    }

    @Override
    public void deleteReference(FlowReference reference, Interactor.Callback<Void> callback) {
        if (!refused(mBinderId, callback) && !ItemChanges.missing(reference, callback)
                && delete(mBinderId, reference.getId(), callback)) {
            // Deleting a reference posts no chat entry.
            done(callback, null);
        }
    }

    @Override
    public void uploadResourceFile(BinderFolder folder, String path, String name,
                                   final Interactor.Callback<BinderReference> callback) {
        // The upload goes through a new FileImportInteractorImpl pointed at the binder itself, and
        // the returned file is then attached through createReferences. The caller's callback gets
        // the file only after both steps succeed, and an error from either step is passed on
        // unchanged.
        FileImportInteractorImpl importer = new FileImportInteractorImpl();
        importer.init(EntityBase.ref(mBinderId, mBinderId, BinderObject.class));
        importer.uploadResourceFile(folder, path, name, true, null, new Interactor.Callback<BinderFile>() {
            @Override
            public void onCompleted(final BinderFile file) {
                createReferences(Collections.singletonList(file), null, new Interactor.Callback<Void>() {
                    @Override
                    public void onCompleted(Void response) {
                        done(callback, file);
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        ItemChanges.fail(callback, errorCode, message);
                    }
                });
            }

            @Override
            public void onError(int errorCode, String message) {
                ItemChanges.fail(callback, errorCode, message);
            }
        });
    }

    /** Posts a checklist entry of feedType in the flow. */
    private void postChecklistFeed(int feedType, String checklistId) {
        // Unlike the entries from set, these carry "checklist_id" and no "activity_flow_id".
        postFeed(mBinderId, feedType, "flow_id", mFlow.getId(), "checklist_id", checklistId);
    }

    @Override
    public void createChecklist(String name, List<String> mentionedUserIds, List<String> taskNames,
                                Interactor.Callback<BinderChecklist> callback) {
        if (refused(mBinderId, callback) || ItemChanges.missing(mFlow, callback)) {
            return;
        }
        // The checklist is created first so its id can be given to each task. Tasks start with
        // "completed" false, in the order of taskNames. If one fails, the checklist and the
        // earlier tasks remain, and neither the 650 entry nor done follows.
        String id = create(mBinderId, "checklist", callback, "flow_id", mFlow.getId(), "name", name);
        if (id == null) {
            return;
        }
        if (taskNames != null) {
            for (String taskName : taskNames) {
                if (create(mBinderId, "task", callback, "checklist_id", id, "name", taskName, "completed", false) == null) {
                    return;
                }
            }
        }
        postChecklistFeed(FEED_CHECKLIST_ADDED, id);
        done(callback, EntityBase.ref(mBinderId, id, BinderChecklist.class));
    }

    @Override
    public void updateChecklist(BinderChecklist checklist, String name, List<String> mentionedUserIds,
                                Interactor.Callback<Void> callback) {
        // Only the name is written, and entry 660 is posted only after the update succeeds.
        if (!refused(mBinderId, callback) && !ItemChanges.missing(checklist, callback)
                && update(mBinderId, checklist.getId(), callback, "name", name)) {
            postChecklistFeed(FEED_CHECKLIST_UPDATED, checklist.getId());
            done(callback, null);
        }
    }

    @Override
    public void deleteChecklist(BinderChecklist checklist, Interactor.Callback<Void> callback) {
        if (refused(mBinderId, callback) || ItemChanges.missing(checklist, callback)) {
            return;
        }
        // Tasks are deleted before their checklist, each found by "checklist_id". A failed task
        // delete stops there, leaving the checklist and any remaining tasks.
        for (JsonResponseData task : list(mBinderId, "type", "task", "checklist_id", checklist.getId())) {
            if (!delete(mBinderId, task.stringValueWithKey("item_id"), callback)) {
                return;
            }
        }
        if (delete(mBinderId, checklist.getId(), callback)) {
            postChecklistFeed(FEED_CHECKLIST_REMOVED, checklist.getId());
            done(callback, null);
        }
    }

    @Override
    public void createChecklistTask(BinderChecklist checklist, String name, List<String> mentionedUserIds,
                                    Interactor.Callback<ChecklistTask> callback) {
        if (refused(mBinderId, callback) || ItemChanges.missing(checklist, callback)) {
            return;
        }
        // A new task starts not completed. The task handed back is a reference built from the
        // binder id and the new id, and no chat entry is posted.
        String id = create(mBinderId, "task", callback, "checklist_id", checklist.getId(), "name", name, "completed", false);
        if (id != null) {
            done(callback, EntityBase.ref(mBinderId, id, ChecklistTask.class));
        }
    }

    @Override
    public void updateChecklistTask(ChecklistTask task, String name, List<String> mentionedUserIds,
                                    Interactor.Callback<Void> callback) {
        if (!refused(mBinderId, callback) && !ItemChanges.missing(task, callback)
                && update(mBinderId, task.getId(), callback, "name", name)) {
            done(callback, null);
        }
    }

    @Override
    public void completeChecklistTask(ChecklistTask task, boolean completed, Interactor.Callback<Void> callback) {
        // This writes only the task's "completed". The flow's own completed state is not touched.
        if (!refused(mBinderId, callback) && !ItemChanges.missing(task, callback)
                && update(mBinderId, task.getId(), callback, "completed", completed)) {
            done(callback, null);
        }
    }

    @Override
    public void deleteChecklistTask(ChecklistTask task, Interactor.Callback<Void> callback) {
        if (!refused(mBinderId, callback) && !ItemChanges.missing(task, callback)
                && delete(mBinderId, task.getId(), callback)) {
            done(callback, null);
        }
    }

    @Override
    public void fetchChecklistTemplates(Interactor.Callback<List<ChecklistTemplate>> callback) {
        // Templates belong to the binder, not the flow: every item of type "checklist_template" is
        // returned, with no flow filter.
        done(callback, ItemChanges.refs(mBinderId, ChecklistTemplate.class, "type", "checklist_template"));
    }

    @Override
    public void cleanup() {
        super.cleanup();
        // Clears the same state init resets, so a later init or subscribe starts from no
        // subscriptions.
        mFlowSubscribed = mReferencesSubscribed = mActivitiesSubscribed = mChecklistsSubscribed = false;
        mTaskChecklistId = null;
    }
}
