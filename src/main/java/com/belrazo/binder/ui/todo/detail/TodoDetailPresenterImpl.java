package com.belrazo.binder.ui.todo.detail;

import android.os.Bundle;

import com.belrazo.binder.model.entity.AbsTodo;
import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderReference;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.binder.model.interactor.BinderInteractorImpl;
import com.belrazo.binder.model.interactor.BinderTodoListInteractor;
import com.belrazo.binder.model.interactor.BinderTodoListInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.TodoProfileInteractor;
import com.belrazo.binder.model.interactor.TodoProfileInteractorImpl;
import com.belrazo.binder.ui.base.MvpPresenterBase;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.binder.ui.files.DecoratedFile;
import com.belrazo.util.Log;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

public class TodoDetailPresenterImpl extends MvpPresenterBase<TodoDetailView, BinderTodo>
        implements TodoDetailPresenter, TodoProfileInteractor.OnTodoProfileCallback {

    final static String TAG = TodoDetailPresenterImpl.class.getSimpleName();

    private BinderTodo todo;

    /**
     * Package-visible so the copy callbacks can chain the delete of the original; replaced on
     * every refreshAll and set to null by cleanup.
     */
    TodoProfileInteractor profileInteractor;
    /**
     * Set by onCopyOrMove and read only when the copy completes, so onCopyOrMove must run before
     * the copy event for a move to happen.
     */
    boolean isMove;
    private BinderInteractor binderInteractor;
    /**
     * Events carrying arg_start_from_tag are handled only when that value equals this field; it
     * starts at 2 until setStartFromTag changes it.
     */
    private int startFromTag = 2;
    private String binderId;
    private String todoId;

    public TodoDetailPresenterImpl() {
    }

    private void resetProfileInteractor() {
        if (profileInteractor != null) {
            profileInteractor.cleanup();
        }

        profileInteractor = createProfileInteractor();

        profileInteractor.init(todo, this);
    }

    private void showDetails() {
        if (mView != null) {
            mView.showTodoDetails(todo);
        }
    }

    /**
     * No subscription is made without a view; every attachment callback calls this again.
     */
    private void loadReferences() {
        if (mView == null)
            return;

        profileInteractor.subscribeReferences(new Interactor.Callback<List<BinderReference>>() {
            @Override
            public void onCompleted(List<BinderReference> response) {
                Log.d(TAG, "onCompleted called with: response = {}", response);
                if (mView != null) {
                    mView.showReferences(response);
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "onError called with: errorCode = {}, message = {}", errorCode, message);
                showError(message);
            }
        });
    }

    private void loadActivities() {
        if (todo.isDeleted())
            return;

        if (mView == null) {
            return;
        }

        profileInteractor.subscribeActivities(new Interactor.Callback<List<BinderFeed>>() {
            @Override
            public void onCompleted(List<BinderFeed> feeds) {
                Log.d(TAG, "subscribeActivities - onCompleted called with: response = {}", feeds);
                // Only the newest feed and the total count reach the view: with three feeds it
                // receives feeds.get(2) and 3. A null or empty list leaves the view unchanged.
                if (feeds != null && !feeds.isEmpty()) {
                    if (mView != null) {
                        mView.showActivities(feeds.get(feeds.size() - 1), feeds.size());
                    }
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "subscribeActivities - onError called with: errorCode = {}, message = {}", errorCode, message);
                showError(message);
            }
        });
    }

    /**
     * The profile interactor must be reset before the two loads, because both subscribe through
     * it.
     */
    private void refreshAll() {
        resetProfileInteractor();
        showDetails();
        loadReferences();
        loadActivities();
    }

    private void loadBinder() {
        binderId = todo.getBinderId();
        todoId = todo.getId();
        if (binderInteractor != null) {
            binderInteractor.cleanup();
        }
        binderInteractor = makeBinderInteractor();
        binderInteractor.init(new BinderLoadCallback());
        binderInteractor.load(binderId, null);
    }

    TodoProfileInteractor createProfileInteractor() {
        return new TodoProfileInteractorImpl();
    }

    BinderInteractor makeBinderInteractor() {
        return new BinderInteractorImpl();
    }

    BinderTodoListInteractor createTodoListInteractor() {
        return new BinderTodoListInteractorImpl();
    }

    @Override
    public void initialize(BinderTodo todo) {
        this.todo = todo;
        if (todo != null) {
            loadBinder();
        }
        BusProvider.getInstance().register(this);
    }

    @Override
    public void onViewCreate(TodoDetailView todoDetailView) {
        super.onViewCreate(todoDetailView);
        if (todo != null) {
            refreshAll();
        }
    }

    @Override
    public void cleanup() {
        super.cleanup();
        if (profileInteractor != null) {
            profileInteractor.cleanup();
            profileInteractor = null;
        }
        if (binderInteractor != null) {
            binderInteractor.cleanup();
            binderInteractor = null;
        }
        BusProvider.getInstance().unregister(this);
    }

    @Override
    public void completeTodo(boolean toComplete) {
        Log.d(TAG, "completeTodo called with: isCompleted = {}", toComplete);
        showProgress();
        profileInteractor.markCompleted(toComplete, getCallbackWithHideProgressOnly(Void.class, TAG));
    }

    @Override
    public void flagTodo(boolean toFlag) {
        Log.d(TAG, "flagTodo called with: isFlag = {}", toFlag);
        showProgress();
        profileInteractor.markFlagged(toFlag, getCallbackWithHideProgressOnly(Void.class, TAG));
    }

    @Override
    public void onDeleteClick() {
        Log.d(TAG, "onDeleteClick");
        if (mView != null)
            mView.showDeleteConfirmDialog();
    }

    @Override
    public void deleteTodo() {
        showProgress();
        profileInteractor.deleteTodo(getCallbackWithHideProgressOnly(Void.class, TAG));
    }

    @Override
    public void setDueDate(long dueDate) {
        Log.d(TAG, "setDueDate called with: time = {}", dueDate);
        if (dueDate == todo.getDueDate()) {
            Log.i(TAG, "No update found and return now.");
            return;
        }

        showProgress();
        profileInteractor.setDueDate(dueDate, getCallbackWithHideProgressOnly(Void.class, TAG));
    }

    @Override
    public void setRemindMe(long remindTime) {
        Log.d(TAG, "setRemindMe called with: time = {}", remindTime);
        if (remindTime == todo.getReminderTime()) {
            Log.i(TAG, "No update found and return now.");
            return;
        }

        showProgress();
        profileInteractor.setReminderMe(remindTime, getCallbackWithHideProgressOnly(Void.class, TAG));
    }

    @Override
    public void updateName(String title) {
        Log.d(TAG, "updateName called with: name = {}", title);
        showProgress();
        profileInteractor.updateName(title, new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void response) {
                hideProgress();
            }

            @Override
            public void onError(int errorCode, String message) {
                hideProgress();
                showError(message);
            }
        });
    }

    @Override
    public void onCopyOrMove(boolean isMove) {
        this.isMove = isMove;
        if (mView != null)
            mView.showBinderSelectView();
    }

    @Override
    public void deleteAttachment(BinderReference attachment) {
        showProgress();
        profileInteractor.deleteReference(attachment, getCallbackWithHideProgressOnly(Void.class, TAG));
    }

    @Override
    public void onCommentsCreated(List<BinderComment> comments) {

    }

    @Override
    public void onCommentsUpdated(List<BinderComment> comments) {

    }

    @Override
    public void onCommentsDeleted(List<BinderComment> comments) {

    }

    @Override
    public void onActivitiesCreated(List<BinderFeed> feeds) {
        Log.d(TAG, "onActivitiesCreated called with: feeds = {}", feeds);
        loadActivities();
    }

    @Override
    public void onActivitiesUpdated(List<BinderFeed> feeds) {
        Log.d(TAG, "onActivitiesUpdated called with: feeds = {}", feeds);
        loadActivities();
    }

    @Override
    public void onActivitiesDeleted(List<BinderFeed> feeds) {
        Log.d(TAG, "onActivitiesDeleted called with: feeds = {}", feeds);
        loadActivities();
    }

    @Override
    public void onAttachmentsCreated(List<BinderReference> attachments) {
        Log.d(TAG, "onFlowAttachmentsCreated called with: attachments = {}", attachments);
        loadReferences();
    }

    @Override
    public void onAttachmentsUpdated(List<BinderReference> attachments) {
        Log.d(TAG, "onFlowAttachmentsUpdated called with: attachments = {}", attachments);
        loadReferences();
    }

    @Override
    public void onAttachmentsDeleted(List<BinderReference> attachments) {
        Log.d(TAG, "onFlowAttachmentsDeleted called with: attachments = {}", attachments);
        loadReferences();
    }

    @Override
    public void onTodoUpdated() {
        Log.d(TAG, "onTodoUpdated");
        showDetails();
    }

    @Override
    public void onTodoDeleted() {
        Log.d(TAG, "onTodoDeleted");

        if (mView != null)
            mView.hideTodoDetails();

        // Announce the deleted todo with its item and binder ids
        ActionEvent event = new ActionEvent(171);
        if (todo != null) {
            Bundle args = new Bundle();
            args.putString("ItemId", todoId);
            args.putString("BinderId", binderId);
            event.setArguments(args);
        }
        BusProvider.getInstance().post(event);
    }

    @Override
    public void onTodoReminderUpdated() {
        Log.d(TAG, "onTodoReminderUpdated");
        showDetails();
    }

    @Subscribe
    public void processEvent(final ActionEvent event) {
        Bundle data = event.getTag() instanceof Bundle ? (Bundle) event.getTag() : event.getArguments();
        if (data != null && data.containsKey("arg_start_from_tag")) {
            int tag = data.getInt("arg_start_from_tag");
            if (tag != startFromTag) {
                return;
            }
        }
        switch (event.getId()) {
            case 108:
                // load the todo carried by the event
                BinderTodo todo = (BinderTodo) event.getTag();
                this.todo = todo;
                loadBinder();
                break;
            case 109:
                // release the binder and close the view
                if (binderInteractor != null) {
                    // The interactor is cleaned up but kept in the field. onViewClosed reaches the
                    // view only if one is attached.
                    binderInteractor.cleanup();
                }
                if (mView != null) {
                    mView.onViewClosed();
                }
                break;
            case 110: {
                // copy (or move) the todo to the selected binder
                showProgress();
                // The event source must be a UserBinder, which is the copy's destination. Progress
                // is hidden by CopyTodoCallback, or by DeleteOriginalCallback for a move.
                UserBinder userBinder = (UserBinder) event.getSource();

                profileInteractor.copyTodo(userBinder, new CopyTodoCallback(this));
            }
            break;
            case 113: {
                // attach the selected files as references
                List<DecoratedFile> files = (List<DecoratedFile>) event.getSource();
                // A null or empty selection leaves the handler without sending a request.
                if (files == null || files.isEmpty()) {
                    return;
                }
                // Each DecoratedFile is unwrapped to its source object, one entry per file, in
                // order.
                List temp = new ArrayList<>(files.size());
                for (final DecoratedFile file : files) {
                    temp.add(file.getSource());
                }
                // No progress is shown for this request. Success is only logged, and failures go
                // to showError.
                profileInteractor.createReferences(temp, new Interactor.Callback<Void>() {
                    @Override
                    public void onCompleted(Void response) {
                        Log.d(TAG, "onCompleted called with: response = {}", response);
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        Log.e(TAG, "onError called with: errorCode = {}, message = {}", errorCode, message);
                        showError(message);
                    }
                });
            }
            break;
        }
    }

    @Override
    public void setStartFromTag(int tag) {
        // Must be set before events arrive, since processEvent compares against it.
        this.startFromTag = tag;
    }

    /**
     * Reacts only to a successful binder load; every other binder notification is ignored. After a
     * failed load, the screen shows only what onViewCreate's refresh produced, if anything.
     */
    private class BinderLoadCallback implements BinderInteractor.OnBinderCallback {

        @Override
        public void onBinderLoadSuccess(boolean success) {
            Log.d(TAG, "onBinderLoadSuccess called with: upToDate = {}, binderId = {}", success, todo.getBinderId());

            if (todo.getObjectId().equals(todo.getBinderId())) {
                refreshAll();
            } else {
                Log.d(TAG, "Get the real binder todo now.");
                final BinderTodoListInteractor interactor = createTodoListInteractor();
                BinderObject binderObject = new BinderObject();
                binderObject.setObjectId(todo.getBinderId());
                // The lookup object carries only the binder id, and init gets no listener.
                interactor.init(binderObject, null);
                interactor.retrieveAllTodoList(new Interactor.Callback<List<AbsTodo>>() {
                    @Override
                    public void onCompleted(List<AbsTodo> response) {
                        Log.d(TAG, "onCompleted called with: response = {}", response);
                        boolean result = false;
                        for (AbsTodo temp : response) {
                            if ((temp instanceof BinderTodo)) {
                                BinderTodo binderTodo = (BinderTodo) temp;
                                if (binderTodo.getSequence() == todo.getSequence()) {
                                    todo = binderTodo;
                                    result = true;
                                    break;
                                }
                            }
                        }
                        if (result) {
                            refreshAll();
                        } else {
                            Log.e(TAG, "Can't find the real BinderTodo");
                        }
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        Log.e(TAG, "onError called with: errorCode = {}, message = {}", errorCode, message);
                        showError(message);
                    }
                });
            }
        }

        @Override
        public void onBinderLoadError(int errorCode, String errorMsg) {
        }

        @Override
        public void onBinderLoadFailed(int errorCode, String errorMsg) {
        }

        @Override
        public void onBinderUpToDate() {
        }

        @Override
        public void onBinderUpToDateFailed(int errorCode, String errorMsg) {
        }

        @Override
        public void onBinderMembersCreated(List<BinderMember> added) {
        }

        @Override
        public void onBinderMembersUpdated(List<BinderMember> updated) {
        }

        @Override
        public void onBinderMembersDeleted(List<BinderMember> removed) {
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
        public void onBinderMemberTyping(BinderMember member, long timestamp) {
        }

        @Override
        public void onUserEnterBinder(BinderInteractor.ReadStatus readStatus) {
        }
    }
}
