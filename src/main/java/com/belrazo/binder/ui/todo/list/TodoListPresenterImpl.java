package com.belrazo.binder.ui.todo.list;

import android.os.Bundle;

import com.belrazo.binder.model.entity.AbsTodo;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.binder.model.interactor.BinderInteractorImpl;
import com.belrazo.binder.model.interactor.BinderTodoListInteractor;
import com.belrazo.binder.model.interactor.BinderTodoListInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.TodoProfileInteractor;
import com.belrazo.binder.model.interactor.TodoProfileInteractorImpl;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.sdk.chat.impl.ChatControllerImpl;
import com.belrazo.sdk.chat.impl.TodoImpl;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.util.Log;

import java.util.List;

public class TodoListPresenterImpl extends MyTodoListPresenterImpl implements TodoListPresenter, BinderTodoListInteractor.OnBinderTodoCallback {

    private static final String TAG = TodoListPresenterImpl.class.getSimpleName();

    private UserBinder binder;
    private BinderTodoListInteractor todoListInteractor;
    private BinderInteractor binderInteractor;

    BinderTodoListInteractor createTodoListInteractor() {
        return new BinderTodoListInteractorImpl();
    }

    @Override
    TodoProfileInteractor createTodoProfileInteractor() {
        return new TodoProfileInteractorImpl();
    }


    /**
     * Only stores state and builds interactors; no loading starts until onViewCreate.
     */
    @Override
    public void initialize(UserBinder binder) {
        this.binder = binder;
        todoListInteractor = createTodoListInteractor();

        binderInteractor = new BinderInteractorImpl();
    }

    /**
     * The view is cleared first so callbacks arriving during teardown skip it. After cleanup
     * canWrite returns false, and onViewCreate would fail until initialize runs again.
     */
    @Override
    public void cleanup() {
        mView = null;
        if (todoListInteractor != null) {
            todoListInteractor.cleanup();
            todoListInteractor = null;
        }

        if (binderInteractor != null) {
            binderInteractor.cleanup();
            binderInteractor = null;
        }
    }

    /**
     * The binder passed to initialize must be non-null here, since its id seeds the BinderObject.
     */
    @Override
    public void onViewCreate(final TodoListView view) {
        mView = view;
        // load todo list
        BinderObject binderObject = new BinderObject();
        binderObject.setObjectId(binder.getBinderId());
        todoListInteractor.init(binderObject, this);

        // Progress is shown before subscribing and hidden on both completion and error.
        showProgress();
        todoListInteractor.subscribe(new Interactor.Callback<List<AbsTodo>>() {
            @Override
            public void onCompleted(List<AbsTodo> response) {
                Log.i(TAG, "onCompleted called with: response = {}", response);
                hideProgress();
                if (mView != null) {
                    mView.showTodoList(response);
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.e(TAG, "onError called with: errorCode = {}, message = {}", errorCode, errorMsg);
                hideProgress();
                showError(errorMsg);
            }
        });

        //load binder
        binderInteractor.init(new BinderInteractor.OnBinderCallback() {
            @Override
            public void onBinderLoadSuccess(boolean complete) {
                if (mView != null) {
                    mView.updateViewsAfterRoleChange(canWrite());
                }
                // fetch all members
                binderInteractor.subscribeMembers(null);
            }

            @Override
            public void onBinderLoadFailed(int errorCode, String errMsg) {
            }

            @Override
            public void onBinderUpToDate() {

            }

            @Override
            public void onBinderUpToDateFailed(int errorCode, String errMsg) {

            }

            @Override
            public void onBinderLoadError(int errorCode, String errMsg) {

            }

            @Override
            public void onBinderMembersCreated(List<BinderMember> list) {

            }

            // A member update can change the current user's role, so write-dependent views are
            // refreshed.
            @Override
            public void onBinderMembersUpdated(List<BinderMember> list) {
                if (mView != null) {
                    mView.updateViewsAfterRoleChange(canWrite());
                }
            }

            @Override
            public void onBinderMembersDeleted(List<BinderMember> list) {

            }

            @Override
            public void onBinderThumbnailUpdated() {

            }

            @Override
            public void onBinderMemberTyping(BinderMember binderMember, long time) {

            }

            @Override
            public void onBinderUpdated() {

            }

            @Override
            public void onUserEnterBinder(BinderInteractor.ReadStatus readStatus) {

            }

            @Override
            public void onBinderDeleted() {

            }
        });
        // The load starts only after init has registered the callback, so its results have
        // somewhere to go.
        binderInteractor.load(binder, null);
    }

    @Override
    public void onTodoListCreated(List<AbsTodo> todoList) {
        Log.i(TAG, "onTodoListCreated called with: todoList = {}", todoList);
        if (mView != null) {
            mView.onTodoListCreated(todoList);
        }
    }

    @Override
    public void onTodoListUpdated(List<AbsTodo> todoList) {
        Log.i(TAG, "onTodoListUpdated called with: todoList = {}", todoList);
        if (mView != null) {
            mView.onTodoListUpdated(todoList);
        }
   }

    @Override
    public void onTodoListDeleted(List<AbsTodo> todoList) {
        Log.i(TAG, "onTodoListDeleted called with: todoList = {}", todoList);
        if (mView != null) {
            mView.onTodoListDeleted(todoList);
        }
    }

    /**
     * Posts an ActionEvent on the shared bus with the same arg_start_from_tag value that
     * onTodoClicked uses.
     */
    @Override
    public void onTodoDetailClosed() {
        ActionEvent event = new ActionEvent(109);
        Bundle bundle = new Bundle();
        bundle.putInt("arg_start_from_tag", 2);
        event.setArguments(bundle);
        BusProvider.getInstance().post(event);
    }

    /**
     * The result is only logged; the view is neither updated nor reverted when the move fails.
     */
    @Override
    public void reorderTodo(AbsTodo moveTodo, AbsTodo nextTodo) {
        Log.i(TAG, "reorderTodo called with: moveTodo = {}, nextTodo = {}", moveTodo, nextTodo);
        todoListInteractor.moveTodo(moveTodo, nextTodo, new Interactor.Callback<Void>() {

            @Override
            public void onCompleted(Void response) {
                Log.i(TAG, "onCompleted called with: response = {}", response);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.e(TAG, "onError called with: errorCode = {}, message = {}", errorCode, errorMsg);
            }
        });

    }

    @Override
    public void onTodoClicked(AbsTodo todo) {
        ChatControllerImpl chatController = (ChatControllerImpl) ActionListenerManager.getInstance().getObject(binder.getBinderId(), "ChatController");
        if(chatController != null && chatController.getOpenTodoActionListener() != null) {
            chatController.getOpenTodoActionListener().onAction(null, new TodoImpl(todo));
        } else {
            ActionEvent event = new ActionEvent(108);
            event.setTag(todo);
            Bundle bundle = new Bundle();
            bundle.putInt("arg_start_from_tag", 2);
            event.setArguments(bundle);
            BusProvider.getInstance().post(event);

            if (mView != null) {
                mView.openTodoDetail(todo);
            }
        }
    }

    /**
     * False whenever no binder interactor exists, e.g. after cleanup.
     */
    @Override
    public boolean canWrite() {
        if (binderInteractor != null) {
            return binderInteractor.canWrite();
        }
        return false;
    }

}
