package com.belrazo.binder.ui.todo.list;

import com.belrazo.binder.model.SdkFactory;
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
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The to-dos assigned to the signed-in user in all the user's binders (initialize gets no binder).
 * Any change of a to-do in those binders shows the list again. Completing and flagging are shared
 * with the binder's own list, {@link TodoListPresenterImpl}.
 */
public class MyTodoListPresenterImpl extends MvpPresenterBase<TodoListView, UserBinder>
        implements TodoListPresenter, BinderTodoListInteractor.OnBinderTodoCallback {

    private static final String TAG = MyTodoListPresenterImpl.class.getSimpleName();

    /**
     * One interactor per binder in subscribed, in the order subscribed; showMyTodos asks each of
     * them.
     */
    private final List<BinderTodoListInteractor> todoListInteractors = new ArrayList<>();
    /**
     * Set.add returns false for a known id, so subscribeNewBinders can run again after binderAdded
     * and adds only the binders that are new.
     */
    private final Set<String> subscribed = new HashSet<>();

    /**
     * A package-level factory so the interactor can be swapped.
     */
    TodoProfileInteractor createTodoProfileInteractor() {
        // Each call returns a new interactor, so no state is shared between actions.
        return new TodoProfileInteractorImpl();
    }

    /**
     * Shared by completeTodo and flagTodo. Success is silent because the changed to-do comes back
     * through onTodoListUpdated, and errors are logged and shown.
     */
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
        // The cast means a to-do that is not a BinderTodo throws ClassCastException here.
        interactor.init((BinderTodo) todo, null);
        return interactor;
    }

    /** Hears the to-dos of each of the user's binders, and of those the user is added to later. */
    @Override
    public void initialize(UserBinder binder) {
        super.initialize(binder);
        // The binders arrive in a callback, so a showMyTodos that runs before it completes counts
        // only the interactors added so far.
        subscribeNewBinders();
        JsonRequest request = new JsonRequest("SUBSCRIBE");
        request.setObjectId(MxBinderSdk.USERS);
        SdkFactory.getBinderSdk().sendRequest(request, binderAdded);
    }

    /** The core tells the user's item of each binder the user is added to. */
    private final MxBinderSdk.OnResponseListener binderAdded = new MxBinderSdk.OnResponseListener() {
        @Override
        public void onResponse(JsonResponse response, String requestId) {
            String userId = response.getDatas().stringValueWithKey("item_id");
            // Responses about other users are ignored, as is one without an item_id.
            if (userId != null && userId.equals(SdkFactory.getBinderSdk().getCurrentUserId())) {
                subscribeNewBinders();
                showMyTodos();
            }
        }
    };

    private void subscribeNewBinders() {
        new UserBindersInteractorImpl().retrieveBinders(true, new Interactor.Callback<Collection<UserBinder>>() {
            @Override
            public void onCompleted(Collection<UserBinder> binders) {
                for (UserBinder userBinder : binders) {
                    // Only a binder id not seen before gets an interactor; the set and the list
                    // grow together.
                    if (subscribed.add(userBinder.getBinderId())) {
                        BinderTodoListInteractor interactor = new BinderTodoListInteractorImpl();
                        interactor.init(userBinder.getInnerBinder(), MyTodoListPresenterImpl.this);
                        interactor.subscribe(null);
                        todoListInteractors.add(interactor);
                    }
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
        // The counter starts at one per interactor plus one for this call, and the final
        // showWhenDone after the loop takes that extra one away. Example: with 2 interactors it
        // starts at 3, and the two replies bring it to 1. The last call brings it to 0 and shows
        // the list, so the list never shows before every request has been sent. With no
        // interactors, the empty list shows at once.
        final int[] pending = {todoListInteractors.size() + 1};
        for (BinderTodoListInteractor interactor : todoListInteractors) {
            interactor.retrieveAllTodoList(new Interactor.Callback<List<AbsTodo>>() {
                @Override
                public void onCompleted(List<AbsTodo> todos) {
                    for (AbsTodo todo : todos) {
                        BinderMember assignee = todo.getAssignee();
                        // Only to-dos whose assignee is the current user are kept; unassigned ones
                        // are skipped.
                        if (assignee != null && assignee.isMyself()) {
                            mine.add(todo);
                        }
                    }
                    showWhenDone(pending, mine);
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    Log.e(TAG, "onError called with: errorCode = {}, message = {}", errorCode, errorMsg);
                    // A failed binder still counts as answered, so the other binders' to-dos are
                    // shown.
                    showWhenDone(pending, mine);
                }
            });
        }
        showWhenDone(pending, mine);
    }

    private void showWhenDone(int[] pending, List<AbsTodo> mine) {
        // With no view the count still reaches zero but nothing is shown, and the next run builds
        // a new list.
        if (--pending[0] == 0 && mView != null) {
            mView.showTodoList(mine);
        }
    }

    @Override
    public void cleanup() {
        super.cleanup();
        // Each binder's interactor is released, and the list and id set are cleared, so a later
        // initialize subscribes every binder again.
        for (BinderTodoListInteractor interactor : todoListInteractors) {
            interactor.cleanup();
        }
        todoListInteractors.clear();
        subscribed.clear();
        JsonRequest request = new JsonRequest("UNSUBSCRIBE");
        request.setObjectId(MxBinderSdk.USERS);
        // The request names the same binderAdded object that the SUBSCRIBE in initialize
        // registered.
        request.addDataItem("listener", binderAdded);
        SdkFactory.getBinderSdk().sendRequest(request);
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
        // The change is sent through the to-do's own profile; the list updates when the binder
        // reports it.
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
            // Opening the detail is left to the view; onTodoDetailClosed needs no action, because
            // list callbacks already refresh it.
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
