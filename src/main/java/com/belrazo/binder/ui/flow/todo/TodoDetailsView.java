package com.belrazo.binder.ui.flow.todo;

import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.ui.flow.FlowDetailsView;

/**
 * The detail screen of a to-do: its header, activities and the outcome of copy, move and delete.
 */
public interface TodoDetailsView extends FlowDetailsView {

    void onBinderDataReady(BinderTodo todo);

    void updateUI();

    void closeView();

    void setReminderDate(long reminderTime);

    void selectTargetBinder(boolean isMove);

    void showCopySuccessMessage();

    void showMoveSuccessMessage();
}
