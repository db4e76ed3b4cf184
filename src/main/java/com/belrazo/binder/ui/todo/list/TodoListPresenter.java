package com.belrazo.binder.ui.todo.list;

import com.belrazo.binder.model.entity.AbsTodo;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.base.MvpPresenter;

public interface TodoListPresenter extends MvpPresenter<TodoListView, UserBinder> {

    void completeTodo(AbsTodo todo, boolean complete);

    void flagTodo(AbsTodo todo, boolean flag);

    void reorderTodo(AbsTodo binderTodo, AbsTodo nextTask);

    void onTodoClicked(AbsTodo todo);

    void onTodoDetailClosed();

    boolean canWrite();

}
