package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.BinderChecklist;
import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderReference;
import com.belrazo.binder.model.entity.ChecklistTask;
import com.belrazo.binder.model.entity.ChecklistTemplate;
import com.belrazo.binder.model.entity.FlowReference;
import com.belrazo.binder.model.entity.UserObject;

import java.util.List;

/**
 * One flow, the thread around an item of a binder: its state as a to-do, its attachments,
 * comments, activities, checklists and their tasks. mentionedUserIds: the users named in a text
 * (a comment keeps them as "mentioned_user_ids").
 */
public interface BinderFlowInteractor {

    /** Hears the flow's changes and its to-do's once subscribe ran, its attachments' once subscribeReferences ran. */
    interface OnBinderFlowCallback {
        void onBinderFlowUpdated();

        void onBinderFlowDeleted();

        void onFlowTodoUpdated();

        void onFlowAttachmentsCreated(List<FlowReference> references);

        void onFlowAttachmentsUpdated(List<FlowReference> references);

        void onFlowAttachmentsDeleted(List<FlowReference> references);
    }

    /** Hears the chat entries of the flow, once subscribeActivities ran. */
    interface OnFlowActivityCallback {
        void onActivitiesCreated(List<BinderFeed> activities);

        void onActivitiesUpdated(List<BinderFeed> activities);

        void onActivitiesDeleted(List<BinderFeed> activities);
    }

    /** Hears the flow's checklists, once subscribeChecklists ran. */
    interface OnFlowChecklistCallback {
        void onChecklistsCreated(List<BinderChecklist> checklists);

        void onChecklistsUpdated(List<BinderChecklist> checklists);

        void onChecklistsDeleted(List<BinderChecklist> checklists);
    }

    /** Hears the tasks of the checklist given to subscribeChecklistTasks. */
    interface OnChecklistTaskCallback {
        void onChecklistTasksCreated(List<ChecklistTask> tasks);

        void onChecklistTasksUpdated(List<ChecklistTask> tasks);

        void onChecklistTasksDeleted(List<ChecklistTask> tasks);
    }

    void init(BinderFlow flow, OnBinderFlowCallback flowCallback, OnFlowActivityCallback activityCallback,
              OnFlowChecklistCallback checklistCallback, OnChecklistTaskCallback taskCallback);

    /** Completes when the flow is there, else tells its error. */
    void subscribe(Interactor.Callback<Void> callback);

    void subscribeActivities(Interactor.Callback<List<BinderFeed>> callback);

    void subscribeChecklists(Interactor.Callback<List<BinderChecklist>> callback);

    void subscribeChecklistTasks(BinderChecklist checklist, Interactor.Callback<List<ChecklistTask>> callback);

    void subscribeReferences(Interactor.Callback<List<FlowReference>> callback);

    /** Sets the flow's name, note and marked. */
    void update(String name, List<String> mentionedUserIds, String note, boolean marked, Interactor.Callback<Void> callback);

    /** Makes the flow a to-do named name (a to-do item it carries), or no more one. */
    void makeTodo(boolean todo, String name, List<String> mentionedUserIds, Interactor.Callback<Void> callback);

    void setCompleted(boolean completed, Interactor.Callback<Void> callback);

    void setBookmarked(boolean bookmarked, Interactor.Callback<Void> callback);

    void setDueDate(long dueDate, Interactor.Callback<Void> callback);

    void setReminderMe(long reminderTime, Interactor.Callback<Void> callback);

    /** user: a member of the flow's binder (or the user of one), null for none. */
    void assignTo(UserObject user, Interactor.Callback<Void> callback);

    /** text: the text shown; richText: the text with its markup, or null when it has none. */
    void updateTextMessage(BinderComment comment, String text, String richText, List<String> mentionedUserIds,
                           Interactor.Callback<Void> callback);

    void deleteTextMessage(BinderComment comment, Interactor.Callback<Void> callback);

    /** Attaches each of the files and pages (either list may be null). */
    void createReferences(List<BinderFile> files, List<BinderPage> pages, Interactor.Callback<Void> callback);

    void deleteReference(FlowReference reference, Interactor.Callback<Void> callback);

    /** Uploads the local file at path into folder and attaches it; answers the file. */
    void uploadResourceFile(BinderFolder folder, String path, String name, Interactor.Callback<BinderReference> callback);

    /** Makes the flow's checklist named name, with a task for each of taskNames (may be null). */
    void createChecklist(String name, List<String> mentionedUserIds, List<String> taskNames,
                         Interactor.Callback<BinderChecklist> callback);

    void updateChecklist(BinderChecklist checklist, String name, List<String> mentionedUserIds,
                         Interactor.Callback<Void> callback);

    /** Deletes the checklist with its tasks. */
    void deleteChecklist(BinderChecklist checklist, Interactor.Callback<Void> callback);

    void createChecklistTask(BinderChecklist checklist, String name, List<String> mentionedUserIds,
                             Interactor.Callback<ChecklistTask> callback);

    void updateChecklistTask(ChecklistTask task, String name, List<String> mentionedUserIds,
                             Interactor.Callback<Void> callback);

    void completeChecklistTask(ChecklistTask task, boolean completed, Interactor.Callback<Void> callback);

    void deleteChecklistTask(ChecklistTask task, Interactor.Callback<Void> callback);

    /** The saved checklists of the flow's binder. */
    void fetchChecklistTemplates(Interactor.Callback<List<ChecklistTemplate>> callback);

    void cleanup();
}
