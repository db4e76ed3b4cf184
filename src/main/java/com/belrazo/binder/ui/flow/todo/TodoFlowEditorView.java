package com.belrazo.binder.ui.flow.todo;

import com.belrazo.binder.ui.base.MvpView;

/**
 * The editor of a to-do: its fields, and the outcome of copy, move and delete.
 */
public interface TodoFlowEditorView extends MvpView {

    void setTitle(String title);

    void setDescription(String description);

    void setDueDate(long timestamp);

    void setMarked(boolean marked);

    void setAssigneeName(String name);

    void setRemindOn(long timestamp);

    void setTotalAttachmentCount(int count);

    void showCopySuccessMessage();

    void selectTargetBinder(boolean isMove);

    void showMoveSuccessMessage();

    void closeView();

    void enableEditing(boolean enabled);

    void updateViewsAfterRoleChange(boolean member, boolean binderWritable);
}
