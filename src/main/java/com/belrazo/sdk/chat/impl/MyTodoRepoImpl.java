/*
 * Collects the to-dos assigned to the signed-in user across all of the user's chats. It first
 * reads the binder list. Then, for each binder, it inits a to-do list interactor, reads all the
 * to-dos, keeps those whose assignee is the current user, and cleans the interactor up. Errors are
 * logged and leave the affected part out of the result.
 */
package com.belrazo.sdk.chat.impl;

import com.belrazo.binder.model.entity.AbsTodo;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.BinderTodoListInteractor;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.sdk.chat.model.Todo;
import com.belrazo.sdk.chat.repo.MyTodoRepo;
import com.belrazo.sdk.common.impl.InteractorFactory;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The to-dos assigned to the signed-in user, in all the user's chats.
 */
public class MyTodoRepoImpl extends BaseToDoRepo implements MyTodoRepo {
    private static final String TAG = "MyTodoRepoImpl";

    /** The core answers at once, so the lists are filled when the calls return. */
    @Override
    public List<Todo> getAssignToMeTodos() {
        final List<UserBinder> binders = new ArrayList<>();
        // A failed retrieve is logged and leaves binders empty, so the result is empty too.
        InteractorFactory.getInstance().makeUserBindersInteractor().retrieveBinders(true,
                new Interactor.Callback<Collection<UserBinder>>() {
                    @Override
                    public void onCompleted(Collection<UserBinder> result) {
                        binders.addAll(result);
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        Log.e(TAG, "getAssignToMeTodos: errorCode = {}, message = {}", errorCode, message);
                    }
                });
        final List<Todo> todos = new ArrayList<>();
        for (UserBinder binder : binders) {
            // A new interactor for each chat, inited on that chat's inner binder and cleaned up
            // right after the read.
            BinderTodoListInteractor interactor = InteractorFactory.getInstance().makeBinderTodoListInteractor();
            interactor.init(binder.getInnerBinder(), null);
            interactor.retrieveAllTodoList(new Interactor.Callback<List<AbsTodo>>() {
                @Override
                public void onCompleted(List<AbsTodo> result) {
                    for (AbsTodo todo : result) {
                        BinderMember assignee = todo.getAssignee();
                        // To-dos with no assignee or assigned to someone else are skipped. For
                        // example, of three to-dos (unassigned, another member's, mine), only the
                        // last is kept.
                        if (assignee != null && assignee.isMyself()) {
                            todos.add(new TodoImpl(todo));
                        }
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                    // An error in one chat leaves out only that chat's to-dos, and the loop goes
                    // on.
                    Log.e(TAG, "getAssignToMeTodos: errorCode = {}, message = {}", errorCode, message);
                }
            });
            interactor.cleanup();
        }
        return todos;
    }
}
