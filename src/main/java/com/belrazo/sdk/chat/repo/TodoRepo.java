package com.belrazo.sdk.chat.repo;

import com.belrazo.sdk.chat.model.Todo;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.BaseRepo;

import java.util.List;

public interface TodoRepo extends BaseRepo<Todo> {
    /**
     * flag this to-do task
     *
     * @param callback request call back
     */
    void flagTodo(Todo todo, boolean flag, ApiCallback<Void> callback);

    /**
     * complete this to-do task
     *
     * @param callback request call back
     */
    void completeTodo(Todo todo, boolean complete, ApiCallback<Void> callback);

    /**
     * delete this to-do task
     *
     * @param callback request call back
     */
    void deleteTodo(Todo todo, ApiCallback<Void> callback);

    /**
     * refresh todo in this binder
     *
     * @param callback request call back
     */
    void fetchTodos(ApiCallback<List<Todo>> callback);

    /**
     * Release resources and callbacks
     */
    @Override
    void cleanup();
}
