package com.belrazo.binder.ui.todo.detail;

import com.belrazo.binder.model.entity.BinderReference;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.ui.base.MvpPresenter;

public interface TodoDetailPresenter extends MvpPresenter<TodoDetailView, BinderTodo> {

    /**
     * The "arg_start_from_tag" of the screen that opened the detail; bus events meant for another
     * one are ignored.
     */
    void setStartFromTag(int tag);

    void updateName(String name);

    void completeTodo(boolean complete);

    void flagTodo(boolean flag);

    void onDeleteClick();

    void deleteTodo();

    /** 0 removes the due date. */
    void setDueDate(long dueDate);

    /** 0 removes the reminder. */
    void setRemindMe(long remindTime);

    void onCopyOrMove(boolean isMove);

    void deleteAttachment(BinderReference attachment);
}
