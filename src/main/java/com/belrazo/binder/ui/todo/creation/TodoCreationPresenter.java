package com.belrazo.binder.ui.todo.creation;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.base.MvpPresenter;

import java.util.List;

public interface TodoCreationPresenter extends MvpPresenter<TodoCreationView, UserBinder> {

    /**
     * Makes a to-do named name in the binder; userIds are the users mentioned in it.
     */
    void addTodo(String name, List<String> userIds);

    boolean canWrite();
}
