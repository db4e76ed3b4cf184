package com.belrazo.binder.ui.todo.detail.assignee;

import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.ui.base.MvpPresenter;

public interface TodoAssigneeListPresenter extends MvpPresenter<TodoAssigneeListView, BinderObject> {

    /** user: null for no one. */
    void assignTo(BinderTodo todo, UserObject user);

    void setTeamId(String teamId);
}
