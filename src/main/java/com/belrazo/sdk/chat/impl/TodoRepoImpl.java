package com.belrazo.sdk.chat.impl;

import com.belrazo.binder.model.entity.AbsTodo;
import com.belrazo.binder.model.interactor.BinderTodoListInteractor;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.sdk.chat.model.Todo;
import com.belrazo.sdk.chat.repo.TodoRepo;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.BaseRepo;
import com.belrazo.sdk.common.impl.ErrorCodeUtils;
import com.belrazo.sdk.common.impl.InteractorFactory;
import com.belrazo.sdk.common.impl.UserBinderUtils;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

public class TodoRepoImpl extends BaseToDoRepo implements TodoRepo {
    static final String TAG = "TodoRepoImpl";

    private final Chat chat;
    BinderTodoListInteractor interactor;
    BaseRepo.OnRepoChangedListener<Todo> repoListener;
    /**
     * True once the interactor has been subscribed after its last cleanup; cleared so that the
     * next binder load subscribes again.
     */
    boolean subscribed = false;

    public TodoRepoImpl(final Chat chat) {
        this.chat = chat;
    }

    /**
     * Load the binder that contains the todos
     *
     * @param callback a Interactor Callback instance
     */
    private void loadBinderTodos(Interactor.Callback<List<AbsTodo>> callback) {
        // A new BinderLoadCallback is made for each call; the callback may be null, in which case
        // load errors are only logged.
        UserBinderUtils.loadBinder(iRepagent(), chat.getId(), new BinderLoadCallback(this, callback));
    }

    List<Todo> convertToTodos(List<AbsTodo> absTodos) {
        List<Todo> todos = new ArrayList<Todo>(absTodos.size());
        for (AbsTodo s : absTodos) {
            todos.add(new TodoImpl(s));
        }
        return todos;
    }

    @Override
    public void setOnChangedListener(BaseRepo.OnRepoChangedListener<Todo> listener) {
        Log.i(TAG, "setTodoEventListener() called with: eventListener = {}", listener);
        this.repoListener = listener;
        // Clearing the listener stops updates by cleaning up the interactor; with no interactor
        // yet, nothing happens.
        if (listener == null && interactor != null) {
            interactor.cleanup();
            subscribed = false;
            return;
        }
        if (listener != null) {
            // Replacing a listener tears down the old subscription and clears the flag, so the
            // reload below re-initializes and subscribes afresh.
            if (interactor != null) {
                interactor.cleanup();
                subscribed = false;
            } else {
                interactor = InteractorFactory.getInstance().makeBinderTodoListInteractor();
            }
            loadBinderTodos(null);
        }
    }

    @Override
    public List<Todo> getList() {
        throw new UnsupportedOperationException("Use API fetchTodos() instead.");
    }

    @Override
    public void fetchTodos(final ApiCallback<List<Todo>> callback) {
        Log.i(TAG, "fetchTodos() called");
        if (interactor == null) {
            interactor = InteractorFactory.getInstance().makeBinderTodoListInteractor();
        }
        loadBinderTodos(new Interactor.Callback<List<AbsTodo>>() {
            @Override
            public void onCompleted(List<AbsTodo> absTodos) {
                Log.i(TAG, "fetchTodos() onCompleted called.");
                callback.onCompleted(convertToTodos(absTodos));
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "fetchTodos() onError called with: errorCode = {}, message = {}",
                        errorCode, message);
                // Raw interactor codes become SDK codes, and the message passed on is the standard
                // one for the converted code, not the original text.
                int errCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                String errMsg = ErrorCodeUtils.convertToSDKErrorMessage(errCode);
                callback.onError(errCode, errMsg);
            }
        });
    }

    @Override
    public void cleanup() {
        super.cleanup();
        if (interactor != null) {
            interactor.cleanup();
        }
    }
}
