package com.belrazo.sdk.chat.impl;

import com.belrazo.binder.model.entity.AbsTodo;
import com.belrazo.binder.model.interactor.BinderTodoListInteractor;

import java.util.List;

/*
* impl the OnBinderTodoCallback
* */
class TodoListCallback implements BinderTodoListInteractor.OnBinderTodoCallback {
    final BinderLoadCallback loadCallback;

    TodoListCallback(BinderLoadCallback cb) {
        this.loadCallback = cb;
    }

    @Override
    public void onTodoListCreated(List<AbsTodo> todos) {
        // The listener is read at each event, so events are dropped while it is null and go to the
        // newest listener after a replacement.
        if (loadCallback.impl.repoListener != null) {
            loadCallback.impl.repoListener.onCreated(loadCallback.impl.convertToTodos(todos));
        }
    }

    @Override
    public void onTodoListUpdated(List<AbsTodo> todos) {
        if (loadCallback.impl.repoListener != null) {
            loadCallback.impl.repoListener.onUpdated(loadCallback.impl.convertToTodos(todos));
        }
    }

    @Override
    public void onTodoListDeleted(List<AbsTodo> todos) {
        if (loadCallback.impl.repoListener != null) {
            loadCallback.impl.repoListener.onDeleted(loadCallback.impl.convertToTodos(todos));
        }
    }
}
