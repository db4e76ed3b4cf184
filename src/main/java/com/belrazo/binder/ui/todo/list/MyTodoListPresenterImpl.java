package com.belrazo.binder.ui.todo.list;

import com.belrazo.binder.model.entity.AbsTodo;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.BinderTodoListInteractor;
import com.belrazo.binder.model.interactor.BinderTodoListInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.TodoProfileInteractor;
import com.belrazo.binder.model.interactor.TodoProfileInteractorImpl;
import com.belrazo.binder.model.interactor.UserBindersInteractorImpl;
import com.belrazo.binder.ui.base.MvpPresenterBase;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The to-dos assigned to the signed-in user in all the user's binders (initialize gets no binder).
 * Any change of a to-do in those binders shows the list again. Completing and flagging are shared
 * with the binder's own list, {@link TodoListPresenterImpl}.
 */
public class MyTodoListPresenterImpl extends MvpPresenterBase<TodoListView, UserBinder>
        implements TodoListPresenter, BinderTodoListInteractor.OnBinderTodoCallback {

    private static final String TAG = MyTodoListPresenterImpl.class.getSimpleName();

    private final List<BinderTodoListInteractor> todoListInteractors = new ArrayList<>();

    /**
     * A package-level factory so the interactor can be swapped.
     */
    TodoProfileInteractor createTodoProfileInteractor() {
        return new TodoProfileInteractorImpl();
    }

    private final Interactor.Callback<Void> errorCallback = new Interactor.Callback<Void>() {
        @Override
        public void onCompleted(Void response) {
        }

        @Override
        public void onError(int errorCode, String errorMsg) {
            Log.e(TAG, "onError called with: errorCode = {}, message = {}", errorCode, errorMsg);
            showError(errorMsg);
        }
    };

    private TodoProfileInteractor profileOf(AbsTodo todo) {
        TodoProfileInteractor interactor = createTodoProfileInteractor();
        interactor.init((BinderTodo) todo, null);
        return interactor;
    }

    /** Hears the to-dos of each of the user's binders. */
    @Override
    public void initialize(UserBinder binder) {
        super.initialize(binder);
        new UserBindersInteractorImpl().retrieveBinders(true, new Interactor.Callback<Collection<UserBinder>>() {
            @Override
            public void onCompleted(Collection<UserBinder> binders) {
                for (UserBinder userBinder : binders) {
                    BinderTodoListInteractor interactor = new BinderTodoListInteractorImpl();
                    interactor.init(userBinder.getInnerBinder(), MyTodoListPresenterImpl.this);
                    interactor.subscribe(null);
                    todoListInteractors.add(interactor);
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                showError(errorMsg);
            }
        });
    }

    @Override
    public void onViewCreate(TodoListView view) {
        super.onViewCreate(view);
        showMyTodos();
    }

    private void showMyTodos() {
        final List<AbsTodo> mine = new ArrayList<>();
        for (BinderTodoListInteractor interactor : todoListInteractors) {
            interactor.retrieveAllTodoList(new Interactor.Callback<List<AbsTodo>>() {
                @Override
                public void onCompleted(List<AbsTodo> todos) {
                    for (AbsTodo todo : todos) {
                        BinderMember assignee = todo.getAssignee();
                        if (assignee != null && assignee.isMyself()) {
                            mine.add(todo);
                        }
                    }
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    Log.e(TAG, "onError called with: errorCode = {}, message = {}", errorCode, errorMsg);
                }
            });
        }
        if (mView != null) {
            mView.showTodoList(mine);
        }
    }

    @Override
    public void cleanup() {
        super.cleanup();
        for (BinderTodoListInteractor interactor : todoListInteractors) {
            interactor.cleanup();
        }
        todoListInteractors.clear();
    }

    @Override
    public void onTodoListCreated(List<AbsTodo> todos) {
        showMyTodos();
    }

    @Override
    public void onTodoListUpdated(List<AbsTodo> todos) {
        showMyTodos();
    }

    @Override
    public void onTodoListDeleted(List<AbsTodo> todos) {
        showMyTodos();
    }

    @Override
    public void completeTodo(AbsTodo todo, boolean complete) {
        profileOf(todo).markCompleted(complete, errorCallback);
    }

    @Override
    public void flagTodo(AbsTodo todo, boolean flag) {
        profileOf(todo).markFlagged(flag, errorCallback);
    }

    /** The to-dos come from several binders, which have no common order. */
    @Override
    public void reorderTodo(AbsTodo todo, AbsTodo nextTodo) {
    }

    @Override
    public void onTodoClicked(AbsTodo todo) {
        if (mView != null) {
            mView.openTodoDetail(todo);
        }
    }

    @Override
    public void onTodoDetailClosed() {
    }

    /** Each to-do's binder decides what the user may change; the list shows its empty view. */
    @Override
    public boolean canWrite() {
        return true;
    }
}
