package com.belrazo.sdk.chat.impl;

import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.binder.model.interactor.BinderInteractorImpl;
import com.belrazo.binder.model.interactor.TodoProfileInteractor;
import com.belrazo.binder.model.interactor.TodoProfileInteractorImpl;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.sdk.chat.model.Todo;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.ApiCalls;

/**
 * What the to-do repos share: flagging, completing and deleting a to-do, and the binder interactor
 * through which a repo loads its chat (released by {@link #cleanup()}).
 */
public abstract class BaseToDoRepo {
    /**
     * Null until iRepagent first runs, then reused for every later call on this repo.
     */
    private BinderInteractor agent;

    /** The repo's binder interactor. */
    BinderInteractor iRepagent() {
        if (agent == null) {
            agent = new BinderInteractorImpl();
        }
        return agent;
    }

    /** An interactor for the to-do, or null after telling callback it has none. */
    private static TodoProfileInteractor profileOf(Todo todo, ApiCallback<Void> callback) {
        BinderTodo binderTodo = todo instanceof TodoImpl ? ((TodoImpl) todo).getBinderTodo() : null;
        if (binderTodo == null) {
            ApiCalls.fail(callback, MxBinderSdk.ERROR_BAD_REQUEST);
            return null;
        }
        TodoProfileInteractor interactor = new TodoProfileInteractorImpl();
        interactor.init(binderTodo, null);
        return interactor;
    }

    public void flagTodo(Todo todo, boolean flag, ApiCallback<Void> callback) {
        // A null interactor means profileOf has already failed the callback, so nothing more may
        // be reported.
        TodoProfileInteractor interactor = profileOf(todo, callback);
        if (interactor != null) {
            interactor.markFlagged(flag, ApiCalls.relay(callback));
            interactor.cleanup();
        }
    }

    public void completeTodo(Todo todo, boolean complete, ApiCallback<Void> callback) {
        TodoProfileInteractor interactor = profileOf(todo, callback);
        if (interactor != null) {
            interactor.markCompleted(complete, ApiCalls.relay(callback));
            interactor.cleanup();
        }
    }

    public void deleteTodo(Todo todo, ApiCallback<Void> callback) {
        TodoProfileInteractor interactor = profileOf(todo, callback);
        if (interactor != null) {
            interactor.deleteTodo(ApiCalls.relay(callback));
            interactor.cleanup();
        }
    }

    /**
     * Releases only the shared binder interactor, if one was ever made; each to-do operation
     * releases its own profile interactor.
     */
    public void cleanup() {
        if (agent != null) {
            agent.cleanup();
        }
    }
}
