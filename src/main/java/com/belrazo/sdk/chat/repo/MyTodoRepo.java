package com.belrazo.sdk.chat.repo;

import com.belrazo.sdk.chat.model.Todo;
import com.belrazo.sdk.common.ApiCallback;

import java.util.List;

/**
 * This repo is used to operate the todos assigned to the current user.
 *
 */
public interface MyTodoRepo {
    /**
     * Gets the todos assigned to the current user
     *
     * @return list of todos
     */
    List<Todo> getAssignToMeTodos();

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
     * Release resources and callbacks
     */
    void cleanup();

}
