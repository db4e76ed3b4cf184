package com.belrazo.binder.ui.todo.list;

import com.belrazo.binder.model.entity.AbsTodo;
import com.belrazo.binder.ui.base.MvpView;

import java.util.List;

/**
 * Callbacks driven by the presenter. List arguments may be null or empty.
 */
public interface TodoListView extends MvpView {

    void showTodoList(List<AbsTodo> list);

    void onTodoListCreated(List<AbsTodo> list);

    void onTodoListUpdated(List<AbsTodo> list);

    void onTodoListDeleted(List<AbsTodo> list);

    void openTodoDetail(AbsTodo todo);

    void updateViewsAfterRoleChange(boolean canWrite);
}
