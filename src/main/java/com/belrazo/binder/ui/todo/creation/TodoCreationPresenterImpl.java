/*
 * Keeps the logic behind the to-do creation screen: it holds the binder, a to-do list interactor
 * for creating to-dos and a binder interactor for loading the binder, its members, bots and write
 * permission. The order is initialize, which creates both interactors, then onViewCreate, which
 * registers a callback and starts loading, then cleanup. A successful load subscribes to members
 * and fetches bots, and each result is pushed to the attached view if one is present. addTodo
 * passes the to-do to the interactor and reports only failures to the view.
 */
package com.belrazo.binder.ui.todo.creation;

import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.Bot;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.binder.model.interactor.BinderInteractorImpl;
import com.belrazo.binder.model.interactor.BinderTodoListInteractor;
import com.belrazo.binder.model.interactor.BinderTodoListInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.base.MvpPresenterBase;
import com.belrazo.util.Log;

import java.util.List;

public class TodoCreationPresenterImpl extends MvpPresenterBase<TodoCreationView, UserBinder> implements TodoCreationPresenter {
    private static final String logTag = "TodoCreationPresenterImpl";

    private UserBinder binder;
    private BinderTodoListInteractor todoListInteractor;
    BinderInteractor binderInteractor;

    /**
     * Package-private factories; initialize gets both interactors only through them, so a subclass
     * in this package can supply others.
     */
    BinderInteractor createBinderInteractor() {
        return new BinderInteractorImpl();
    }

    BinderTodoListInteractor createTodoListInteractor() {
        return new BinderTodoListInteractorImpl();
    }

    @Override
    public void initialize(UserBinder binder) {
        // Must run before onViewCreate, addTodo and the load callbacks, which use the interactors
        // created here.
        this.binder = binder;
        this.todoListInteractor = createTodoListInteractor();
        // The to-do interactor is bound to the inner binder at once, whereas the binder interactor
        // is only created here and is initialized in onViewCreate.
        todoListInteractor.init(this.binder.getInnerBinder(), null);

        binderInteractor = createBinderInteractor();
    }

    @Override
    public void onViewCreate(TodoCreationView view) {
        super.onViewCreate(view);

        // The callback is registered before load so the load result reaches BinderCallbackHandler.
        binderInteractor.init(new BinderCallbackHandler(this));
        binderInteractor.load(binder, null);
    }

    @Override
    public void cleanup() {
        super.cleanup();

        // Nulling both makes canWrite return false and makes the load callback skip its member and
        // bot requests after cleanup.
        if (todoListInteractor != null) {
            todoListInteractor.cleanup();
            todoListInteractor = null;
        }
        if (binderInteractor != null) {
            binderInteractor.cleanup();
            binderInteractor = null;
        }
    }

    @Override
    public void addTodo(String name, List<String> userIds) {
        Log.i(logTag, "addTodo called with: name = {}", name);

        // Success is only logged, since the fragment has already cleared its input; a failure's
        // message is shown through showError.
        todoListInteractor.createTodo(name, null, userIds, new Interactor.Callback<BinderTodo>() {
            @Override
            public void onCompleted(BinderTodo todo) {
                Log.i(logTag, "onCompleted called with: response = {}", todo);
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(logTag, "onError called with: errorCode = {}, message = {}", errorCode, message);
                TodoCreationPresenterImpl.this.showError(message);
            }
        });
    }

    @Override
    public boolean canWrite() {
        // False before initialize or after cleanup, when no interactor exists.
        return binderInteractor != null && binderInteractor.canWrite();
    }

    /**
     * Holds the presenter explicitly and reads its fields on every call, so it sees cleanup and a
     * detached view instead of a stale copy.
     */
    static class BinderCallbackHandler implements BinderInteractor.OnBinderCallback {
        final TodoCreationPresenterImpl presenter;

        BinderCallbackHandler(TodoCreationPresenterImpl presenter) {
            this.presenter = presenter;
        }

        @Override
        public void onBinderLoadSuccess(boolean binderRemoved) {
            // Members and bots are requested only after a successful load, and their results reach
            // the view through MembersCallback and BotsCallback.
            if (presenter.binderInteractor != null) {
                presenter.binderInteractor.subscribeMembers(new MembersCallback(this));
                presenter.binderInteractor.fetchBots(new BotsCallback(this));
            }
            if (presenter.mView != null) {
                // Refreshes visibility now that the loaded binder can answer canWrite.
                presenter.mView.updateViews();
            }
        }

        /**
         * Load failures and the other binder events below are ignored, so the view keeps its last
         * state.
         */
        @Override
        public void onBinderLoadFailed(int errorCode, String message) {

        }

        @Override
        public void onBinderUpToDate() {

        }

        @Override
        public void onBinderUpToDateFailed(int errorCode, String message) {

        }

        @Override
        public void onBinderMembersCreated(List<BinderMember> members) {

        }

        @Override
        public void onBinderMembersUpdated(List<BinderMember> members) {
            // Any member update reruns the view's permission check; in the fragment
            // updateViewsAfterRoleChange simply calls updateViews.
            if (presenter.mView != null) {
                presenter.mView.updateViewsAfterRoleChange();
            }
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
        public void onBinderMemberTyping(BinderMember member, long timestamp) {

        }

        @Override
        public void onUserEnterBinder(BinderInteractor.ReadStatus status) {

        }

        @Override
        public void onBinderLoadError(int errorCode, String message) {

        }

        static class MembersCallback implements Interactor.Callback<List<BinderMember>> {
            final BinderCallbackHandler handler;
            MembersCallback(BinderCallbackHandler handler) {
                this.handler = handler;
            }

            @Override
            public void onCompleted(List<BinderMember> response) {
                // A result arriving with no view attached is dropped.
                if (handler.presenter.mView != null) {
                    handler.presenter.mView.reloadBinderMembers(response);
                }
            }

            @Override
            public void onError(int errorCode, String message) {

            }
        }

        static class BotsCallback implements Interactor.Callback<List<Bot>> {
            final BinderCallbackHandler handler;

            BotsCallback(BinderCallbackHandler handler) {
                this.handler = handler;
            }

            @Override
            public void onCompleted(List<Bot> response) {
                if (handler.presenter.mView != null) {
                    // As with members, bots reach the view only while one is attached.
                    handler.presenter.mView.reloadBots(response);
                }
            }

            @Override
            public void onError(int errorCode, String message) {

            }
        }
    }
}
