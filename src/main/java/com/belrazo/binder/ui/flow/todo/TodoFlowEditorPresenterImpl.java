package com.belrazo.binder.ui.flow.todo;

import android.text.TextUtils;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderReference;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.FlowReference;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.interactor.BinderFlowInteractor;
import com.belrazo.binder.model.interactor.BinderFlowInteractorImpl;
import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.binder.model.interactor.BinderInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.TodoProfileInteractor;
import com.belrazo.binder.model.interactor.TodoProfileInteractorImpl;
import com.belrazo.binder.ui.base.MvpPresenterBase;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;
import com.belrazo.util.Log;
import com.squareup.otto.Subscribe;

import java.util.List;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

/**
 * Of the to-do profile callbacks, only onTodoDeleted acts; the other notifications are ignored.
 */
public class TodoFlowEditorPresenterImpl extends MvpPresenterBase<TodoFlowEditorView, EntityBase> implements TodoProfileInteractor.OnTodoProfileCallback {
    static final String TAG = TodoFlowEditorPresenterImpl.class.getSimpleName();
    /**
     * The item the editor was opened for, set in initialize and read both by the flow lookup and
     * by getBinderId.
     */
    private EntityBase entity;
    /**
     * The to-do being edited: the entity itself when it is a to-do, otherwise the to-do of the
     * fetched flow; null until the flow response has been handled.
     */
    private BinderTodo todo;
    /**
     * Flow linked to entity, created in fetchFlow with only its id and binder id set, or null when
     * the server returned no flow id.
     */
    private BinderFlow flow;
    TodoProfileInteractor profileInteractor;
    boolean moveMode;
    /**
     * Bound to flow by resetFlowInteractor; removeAttachments sends FlowReference deletions
     * through it.
     */
    private BinderFlowInteractor flowInteractor;
    /**
     * Only its object id is set here; canWrite and getBinderName read it, and onViewCreate loads
     * the binder by this id.
     */
    protected BinderObject mBinderObject;
    protected BinderInteractor mBinderInteractor;

    private void resetProfileInteractor() {
        if (profileInteractor != null) {
            profileInteractor.cleanup();
        }
        if (todo != null) {
            profileInteractor = createProfileInteractor();
            profileInteractor.init(todo, this);
        }
    }

    /**
     * Does nothing while no flow is known; otherwise binds a fresh interactor to the flow with no
     * further listeners.
     */
    private void resetFlowInteractor() {
        if (flow == null)
            return;
        flowInteractor = createFlowInteractor();
        flowInteractor.init(flow, null, null, null, null);
    }

    /**
     * Asks the SDK which flow contains entity, addressed to the binder from getBinderId and tagged
     * with a random request id. The callback gets a BinderFlow built from the returned flow_id,
     * null when the response has no data or no flow_id, or the server's error code and text. With
     * no entity it fails at once with 404.
     */
    private void fetchFlow(final Interactor.Callback<BinderFlow> callback) {
        Log.i(TAG, "fetchFlow: mBaseObject={}", entity);
        if (entity == null) {
            Log.w(TAG, "fetchFlow: no entity!");
            if (callback != null) {
                callback.onError(404, "no item object");
            }
            return;
        }

        JsonRequest request = new JsonRequest("GET_FLOW_FROM_ITEMOBJECT");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(getBinderId());
        request.addDataItem("item_id", entity.getId());
        SdkFactory.getBinderSdk().sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String doNotUse) {
                Log.i(TAG, "fetchFlow: response={}", response);
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    JsonResponseData data = response.getDatas();
                    BinderFlow bf = null;
                    if (data != null) {
                        String flowId = data.stringValueWithKey("flow_id");
                        // A missing or empty flow_id is reported as success with a null flow, not
                        // as an error.
                        if (!StringUtils.isEmpty(flowId)) {
                            bf = new BinderFlow();
                            bf.setId(flowId);
                            bf.setObjectId(getBinderId());
                        }
                    }
                    if (callback != null) {
                        callback.onCompleted(bf);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });

    }

    /**
     * False both when no to-do is loaded and when it is completed, so each save method that tests
     * this also covers the missing to-do case.
     */
    private boolean isTodoIncomplete() {
        return todo != null && !todo.isCompleted();
    }

    /**
     * Only comments, pages, files and to-dos yield a binder id; for any other entity, or none, the
     * empty string is returned and used as the request object id.
     */
    private String getBinderId() {
        String binderId = "";
        if (entity != null) {
            if (entity instanceof BinderComment) {
                binderId = ((BinderComment) entity).getBinderId();
            } else if (entity instanceof BinderPage) {
                binderId = ((BinderPage) entity).getBinderId();
            } else if (entity instanceof BinderFile) {
                binderId = ((BinderFile) entity).getBinderId();
            } else if (entity instanceof BinderTodo) {
                binderId = ((BinderTodo) entity).getBinderId();
            }
        }
        return binderId;
    }

    @Override
    public void initialize(EntityBase data) {
        // Registration happens even when data is null; cleanup undoes it.
        BusProvider.getInstance().register(this);
        if (data == null)
            return;
        Log.i(TAG, "initialize: data={}", data);
        // entity must be set before fetchFlow and getBinderId run, as both read it.
        this.entity = data;
        // flow, and what depends on it, is assigned only when the response arrives. Errors are
        // shown and leave it unchanged.
        fetchFlow(new Interactor.Callback<BinderFlow>() {
            @Override
            public void onCompleted(BinderFlow response) {
                flow = response;
                // A to-do entity is edited directly; for comments, pages and files the flow's
                // to-do is used, which is null when no flow was found.
                if (entity instanceof BinderTodo) {
                    todo = (BinderTodo) entity;
                } else {
                    todo = flow != null ? flow.getTodo() : null;
                }
                resetProfileInteractor();
                resetFlowInteractor();
                if (mView != null && todo != null) {
                    showTodo();
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                showError(message);
            }
        });
        // mBinderObject and mBinderInteractor are both set only when data is non-null, which is
        // what lets onViewCreate test mBinderObject before using mBinderInteractor.
        mBinderObject = new BinderObject();
        mBinderObject.setObjectId(getBinderId());
        mBinderInteractor = new BinderInteractorImpl();
    }

    @Override
    public void cleanup() {
        super.cleanup();
        if (profileInteractor != null) {
            profileInteractor.cleanup();
            profileInteractor = null;
        }
        if (mBinderInteractor != null) {
            mBinderInteractor.cleanup();
            mBinderInteractor = null;
        }
        BusProvider.getInstance().unregister(this);
    }

    private void showTodo() {
        String name = todo.getName();
        Log.i(TAG, "onViewCreate: name={}", name);
        if (StringUtils.isEmpty(name))
            super.mView.setTitle("");
        else
            super.mView.setTitle(name);

        String note = todo.getNote();
        Log.i(TAG, "onViewCreate: note={}", note);
        if (StringUtils.isEmpty(note))
            super.mView.setDescription("");
        else
            super.mView.setDescription(note);

        // The due date is shown only when a flow is known, and a flow due date of 0 falls back to
        // the to-do's. For example, flow 0 and to-do 5000 shows 5000, while flow 3000 shows 3000
        // whatever the to-do holds.
        if (flow != null) {
            long dueDate = flow.getDueDate();
            if (dueDate == 0)
                dueDate = todo.getDueDate();
            Log.i(TAG, "onViewCreate: dueDate={}", dueDate);
            if (super.mView != null)
                super.mView.setDueDate(dueDate);
        }

        boolean isMarked = todo.isMarked();
        Log.i(TAG, "onViewCreate: marked={}", isMarked);
        super.mView.setMarked(isMarked);

        selectAssignee(todo.getAssignee());

        long remindOn = todo.getReminderTime();
        Log.i(TAG, "onViewCreate: remindOn={}", remindOn);
        super.mView.setRemindOn(remindOn);
        // Captured now, so the count below uses the to-do's references as they were when the
        // view was filled.
        final List<BinderReference> attachments = todo.getReferences();
        // The flow is fetched again to count its references, and the total is flow references plus
        // to-do references, so 2 and 3 give 5. On error only the to-do's references are counted,
        // giving 3.
        fetchFlow(new Interactor.Callback<BinderFlow>() {
            @Override
            public void onCompleted(BinderFlow response) {
                int count = 0;
                if (response != null && response.getReferences() != null) {
                    count += response.getReferences().size();
                }
                if (attachments != null) {
                    count += attachments.size();
                }
                if (mView != null)
                    mView.setTotalAttachmentCount(count);
            }

            @Override
            public void onError(int errorCode, String message) {
                int count = 0;
                if (attachments != null) {
                    count += attachments.size();
                }
                if (mView != null)
                    mView.setTotalAttachmentCount(count);
            }
        });

        // Uses the write permission known now; onBinderMembersUpdated passes a fresh value later
        // through updateViewsAfterRoleChange.
        super.mView.updateViewsAfterRoleChange(isTodoIncomplete(), canWrite());
    }

    @Override
    public void onViewCreate(TodoFlowEditorView view) {
        super.onViewCreate(view);

        if (todo == null) {
            Log.w(TAG, "onViewCreate: no base object");
        } else {
            showTodo();
        }
        // mBinderObject is non-null only after initialize got data, which also created
        // mBinderInteractor.
        if (mBinderObject != null) {
            mBinderInteractor.init(new BinderInteractor.OnBinderCallback() {
                @Override
                public void onBinderLoadSuccess(boolean fromCache) {
                    // Members are subscribed only after the binder has loaded, so member updates,
                    // and the permission refresh below, can only follow a successful load.
                    mBinderInteractor.subscribeMembers(null);
                }

                @Override
                public void onBinderLoadFailed(int errorCode, String errorMessage) {

                }

                @Override
                public void onBinderLoadError(int errorCode, String errorMessage) {

                }

                @Override
                public void onBinderUpToDate() {

                }

                @Override
                public void onBinderUpToDateFailed(int errorCode, String errorMessage) {

                }

                @Override
                public void onBinderMembersCreated(List<BinderMember> members) {

                }

                @Override
                public void onBinderMembersUpdated(List<BinderMember> members) {
                    // A member change can change this user's role, so write permission is read
                    // again from the interactor.
                    updateViewsAfterRoleChange(mBinderInteractor.canWrite());
                }

                @Override
                public void onBinderMembersDeleted(List<BinderMember> members) {

                }

                @Override
                public void onBinderThumbnailUpdated() {

                }

                @Override
                public void onBinderUpdated() {

                }

                @Override
                public void onBinderDeleted() {

                }

                @Override
                public void onBinderMemberTyping(BinderMember binderMember, long time) {

                }

                @Override
                public void onUserEnterBinder(BinderInteractor.ReadStatus readStatus) {

                }
            });
            // Loaded after init has registered the callback above.
            mBinderInteractor.load(mBinderObject.getObjectId(), null);
        }
    }

    @Override
    public void onCommentsCreated(List<BinderComment> binderComments) {

    }

    @Override
    public void onCommentsUpdated(List<BinderComment> binderComments) {

    }

    @Override
    public void onCommentsDeleted(List<BinderComment> binderComments) {

    }

    @Override
    public void onActivitiesCreated(List<BinderFeed> binderActivities) {

    }

    @Override
    public void onActivitiesUpdated(List<BinderFeed> binderActivities) {

    }

    @Override
    public void onActivitiesDeleted(List<BinderFeed> binderActivities) {

    }

    @Override
    public void onAttachmentsCreated(List<BinderReference> binderReferences) {

    }

    @Override
    public void onAttachmentsUpdated(List<BinderReference> binderReferences) {

    }

    @Override
    public void onAttachmentsDeleted(List<BinderReference> binderReferences) {

    }

    @Override
    public void onTodoUpdated() {
    }

    /**
     * A deleted to-do can't be edited, so an attached view is closed.
     */
    @Override
    public void onTodoDeleted() {
        if (super.mView != null)
            super.mView.closeView();
    }

    @Override
    public void onTodoReminderUpdated() {

    }

    /**
     * Sends the flag only when it differs from the to-do's marked state. The outcome is only
     * logged, and nothing in the view is reverted when the request fails.
     */
    public void savePriority(boolean highPriority) {
        Log.i(TAG, "savePriority: highPriority={}", highPriority);

        if (!isTodoIncomplete()) {
            Log.i(TAG, "saveTitle: the to-do is already completed!");
            return;
        }

        if (profileInteractor != null) {
            if (highPriority != todo.isMarked()) {
                profileInteractor.markFlagged(highPriority, new Interactor.Callback<Void>() {
                    @Override
                    public void onCompleted(Void response) {
                        Log.i(TAG, "savePriority: success");
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        Log.e(TAG, "savePriority: errorCode={}, message={}", errorCode, message);
                    }
                });
            }
        }
    }

    /**
     * Builds a partial update. A title counts as changed only when it is non-empty and different,
     * so a cleared title is not sent. Tags are sent only along with a changed title, and the note
     * is sent whenever it differs, even when it becomes empty or null. Unchanged fields are passed
     * as null, so the same title with a new note sends null, null and the note.
     */
    public void save(String newTitle, List<String> newTags, String newDescription) {
        Log.i(TAG, "save: newTitle={}, newDescription={}", newTitle, newDescription);

        if (!isTodoIncomplete()) {
            Log.i(TAG, "save: the to-do is already completed!");
            return;
        }

        if (todo == null) {
            Log.w(TAG, "save: no to-do object!");
            return;
        }

        boolean titleUpdated = StringUtils.isNotEmpty(newTitle) && !StringUtils.equals(newTitle, todo.getName());
        boolean descriptionUpdated = !StringUtils.equals(newDescription, todo.getNote());

        if (profileInteractor != null) {
            profileInteractor.update(titleUpdated ? newTitle : null,
                    titleUpdated ? newTags : null,
                    descriptionUpdated ? newDescription : null,
                    -1,
                    new Interactor.Callback<Void>() {
                        @Override
                        public void onCompleted(Void response) {
                            Log.i(TAG, "save: success");
                        }

                        @Override
                        public void onError(int errorCode, String message) {
                            showError(message);
                        }
                    });
        }
    }

    /**
     * Skips the request when no flow is known or the date equals the flow's. A fresh interactor is
     * bound to the flow for this call instead of the one from resetFlowInteractor.
     */
    public void saveDueDate(long timeInMillis) {
        Log.i(TAG, "saveDueDate: timeInMillis={}, mFlow={}", timeInMillis, flow);

        if (!isTodoIncomplete()) {
            Log.i(TAG, "saveDueDate: the to-do is already completed!");
            return;
        }

        if (flow != null && timeInMillis != flow.getDueDate()) {
            BinderFlowInteractor flowInteractor = new BinderFlowInteractorImpl();
            flowInteractor.init(flow, null, null, null, null);
            flowInteractor.setDueDate(timeInMillis, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void response) {
                    Log.i(TAG, "saveDueDate: success");
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "saveDueDate: errorCode={}, message={}", errorCode, message);
                }
            });
        }
    }

    /**
     * Sends the reminder only when it differs from the to-do's reminder time; otherwise it just
     * logs that nothing changed.
     */
    public void saveRemindOn(Long timeInMillis) {
        Log.i(TAG, "saveRemindOn: timeInMillis={}", timeInMillis);

        if (!isTodoIncomplete()) {
            Log.i(TAG, "saveRemindOn: the to-do is already completed!");
            return;
        }

        if (profileInteractor != null && timeInMillis != todo.getReminderTime()) {
            profileInteractor.setReminderMe(timeInMillis, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void response) {
                    Log.i(TAG, "saveRemindOn: success");
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "saveRemindOn: errorCode={}, message={}", errorCode, message);
                }
            });
        } else {
            Log.w(TAG, "saveRemindOn: remind date is not changed!");
        }
    }

    /**
     * A team member shows the team name, other users their name, and null an empty label. A
     * BinderMember with an empty id leaves the label as it was.
     */
    public void selectAssignee(UserObject assignee) {
        Log.i(TAG, "selectAssignee: member={}", assignee);
        if (assignee instanceof BinderMember) {

            if (!TextUtils.isEmpty(assignee.getId())) {
                BinderMember member = (BinderMember) assignee;
                if (member.isTeam()) {
                    super.mView.setAssigneeName(member.getTeamName());
                } else
                    super.mView.setAssigneeName(assignee.getName());
            }
        } else if (assignee != null) {
            super.mView.setAssigneeName(assignee.getName());
        } else {
            super.mView.setAssigneeName("");
        }
    }

    /**
     * Clearing an existing assignee counts as a change, and so does a non-null assignee not equal
     * to the current one. Null with no current assignee, or an equal assignee, sends nothing.
     */
    public void saveAssignee(UserObject newAssignee) {
        Log.i(TAG, "saveAssignee: newAssignee={}", newAssignee);

        if (!isTodoIncomplete()) {
            Log.i(TAG, "saveAssignee: the to-do is already completed!");
            return;
        }

        boolean isAssigneeUpdated = newAssignee == null && todo.getAssignee() != null;
        if (!isAssigneeUpdated) {
            isAssigneeUpdated = newAssignee != null && !newAssignee.equals(todo.getAssignee());
        }


        if (profileInteractor != null && isAssigneeUpdated) {
            profileInteractor.assignTo(newAssignee, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void response) {
                    Log.i(TAG, "saveAssignee: success");
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "saveAssignee: errorCode={}, message={}", errorCode, message);
                }
            });
        } else {
            Log.i(TAG, "saveAssignee: assignee is not changed!");
        }
    }

    public void copyOrMoveTo(boolean isMoveOperation) {
        Log.i(TAG, "copyOrMoveTo: isMove={}", isMoveOperation);
        moveMode = isMoveOperation;
        if (mView != null) {
            mView.selectTargetBinder(isMoveOperation);
        }
    }

    /**
     * Does nothing without a profile interactor. The completion state is not checked, so a
     * completed to-do can still be deleted.
     */
    public void delete() {
        Log.i(TAG, "delete");

        if (profileInteractor != null) {
            showProgress();
            profileInteractor.deleteTodo(
                    getCallbackWithHideProgressOnly(Void.class, TAG));
        }
    }

    /**
     * Adds all the given items as references of the to-do in one request, and shows the message if
     * it fails.
     */
    public void addAttachments(List<EntityBase> addedAttachments) {
        Log.i(TAG, "addAttachments: addedAttachments={}", addedAttachments);
        if (!isTodoIncomplete()) {
            Log.i(TAG, "saveTitle: the to-do is already completed!");
            return;
        }
        if (profileInteractor != null) {
            profileInteractor.createReferences(addedAttachments, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void aVoid) {
                    Log.i(TAG, "onCompleted called with: response = {}", aVoid);
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "onError called with: errorCode = {}, message = {}", errorCode, message);
                    showError(message);
                }
            });
        }
    }

    public void removeAttachments(List<EntityBase> removedAttachments) {
        Log.i(TAG, "removeAttachments: removedAttachments={}", removedAttachments);
        if (!isTodoIncomplete()) {
            Log.i(TAG, "removeAttachments: the to-do is already completed!");
            return;
        }
        // Each item is deleted by its own request: BinderReference items through the to-do's
        // interactor, FlowReference items through the flow's, and any other type is skipped.
        // Failures are only logged.
        if (removedAttachments != null && !removedAttachments.isEmpty()) {
            for (EntityBase attachment : removedAttachments) {
                if (BinderReference.class.isInstance(attachment)) {
                    if (profileInteractor != null) {
                        profileInteractor.deleteReference((BinderReference) attachment, new Interactor.Callback<Void>() {
                            @Override
                            public void onCompleted(Void aVoid) {
                                Log.i(TAG, "removeAttachments: success");
                            }

                            @Override
                            public void onError(int errorCode, String message) {
                                Log.e(TAG, "removeAttachments: errorCode={}, message={}", errorCode, message);
                            }
                        });
                    }
                } else if (attachment instanceof FlowReference) {
                    if (flowInteractor != null) {
                        flowInteractor.deleteReference((FlowReference) attachment, new Interactor.Callback<Void>() {
                            @Override
                            public void onCompleted(Void aVoid) {
                                Log.i(TAG, "removeAttachments: success");
                            }

                            @Override
                            public void onError(int errorCode, String message) {
                                Log.e(TAG, "removeAttachments: errorCode={}, message={}", errorCode, message);
                            }
                        });
                    }
                }
            }
        }
    }

    @Subscribe
    public void processEvent(ActionEvent event) {
        // copy/move target binder was picked
        if (event.getId() == 180) {
            showProgress();
            UserBinder targetBinder = (UserBinder) event.getSource();
            Log.i(TAG, "ACTION_TODO_COPY_MOVE: targetBinder={}", targetBinder);
            if (profileInteractor != null) {
                profileInteractor.copyTodo(targetBinder, new TodoCopyCallback(this));
            }
        }
    }

    /**
     * resetProfileInteractor and resetFlowInteractor get their instances from these two methods,
     * so a subclass in this package can supply other implementations; saveDueDate builds its own.
     */
    TodoProfileInteractor createProfileInteractor() {
        return new TodoProfileInteractorImpl();
    }

    BinderFlowInteractor createFlowInteractor() {
        return new BinderFlowInteractorImpl();
    }

    /**
     * Defaults to true while no binder object exists; otherwise the binder object's answer is
     * used.
     */
    protected boolean canWrite() {
        boolean canWrite = true;
        if (mBinderObject != null)
            canWrite = mBinderObject.canWrite();
        return canWrite;
    }

    /**
     * Empty when there is no binder object.
     */
    protected String getBinderName() {
        String binderName = "";
        if (mBinderObject != null)
            binderName = mBinderObject.getName();
        return binderName;
    }

    /**
     * Receives the permission read from the binder interactor after member changes, and pairs it
     * with the to-do's current completion state.
     */
    protected void updateViewsAfterRoleChange(boolean canEdit) {
        if (mView != null) {
            mView.updateViewsAfterRoleChange(isTodoIncomplete(), canEdit);
        }
    }

    /**
     * Null until the flow response has been handled.
     */
    public BinderTodo getTodo() {
        return todo;
    }


}
